/*
 * Handles a tap on one entry of the monitor request list. It takes that RequestUser out of the
 * adapter's list, then closes the dialog through OnClickCloseDialogListener with
 * AnimListenerFadeOutDialogRequestList as the final listener. After the animations, that listener
 * removes the dialog and opens MonitorMapActivity for the user. On HomeActivity it also calls
 * checkRequestToShow and sends a tracking event.
 */
package com.miviza.securitytaxialpha.listener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.adapter.ListMonitorRequestAdapter;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.RequestUser;

/**
*   Listener attivato al click di un item della listview contenente l'elenco di persone di cui
 * devono esser mostrate le richieste al client.
 *
 */

public class OnClickItemMonitorRequestList implements AdapterView.OnItemClickListener{

    Activity activity;
    int parentLayoutActivityId;
    MyBoolean disableBack;

    public OnClickItemMonitorRequestList(Activity activity, int parentLayoutId, MyBoolean disableBack){
        this.activity = activity;
        this.parentLayoutActivityId = parentLayoutId;
        this.disableBack = disableBack;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // The item is read before its list entry is removed, because List.remove shifts later
        // entries down: after removing index 2, the old entry 3 sits at index 2.
        RequestUser requestClicked = (RequestUser) parent.getItemAtPosition(position);
        ((ListMonitorRequestAdapter) parent.getAdapter()).getList().remove(position);

        //chiude il dialogbox
        view.setOnClickListener(new OnClickCloseDialogListener(activity, (ViewGroup) activity.findViewById(R.id.relative_layout_dialog_monitor_list),
                new AnimListenerFadeOutDialogRequestList(requestClicked,
                                                         activity,
                                                         parentLayoutActivityId,
                                                         disableBack),
                R.id.frame_layout_dialog_bkg_monitor_list,
                R.id.layout_dialog_monitoring_list));

        // Runs the close listener installed just above, synchronously. The animations, the dialog
        // removal and the activity launch all happen later.
        view.performClick();

        // These calls run right after the close has only started, while the dialog is still on
        // screen.
        if (activity instanceof HomeActivity) {

            ((HomeActivity) activity).checkRequestToShow();
            ((HomeActivity) activity).getmGaTracker().sendEvent(
                    GeneralValues.TRACK_ANALYTICS_CATEG_MONITOR.getString(),
                    GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
                    "button_start_monitor",
                    0L);
        }
    }
}
