package com.miviza.securitytaxialpha.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.SendUserInDangerTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.MapActivity;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map screen for a route; the user picks a state, and the red one reports danger and opens a timed
 * dialog.
 */
public class MyRouteMapActivity extends MapActivity implements ShowcaseView.OnShowcaseEventListener {

    private static int[] $SWITCH_TABLE$com$miviza$securitytaxialpha$enums$GeneralValues;
    /**
     * Set to true when the danger dialog opens; the back key is meant to stay blocked while it
     * shows.
     */
    MyBoolean disableBack = new MyBoolean(false);
    String tokenRoute = "";
    GeneralValues valState;
    Drawable iconMap;
    LocationMapListener mapListener;
    private Tracker mGaTracker;

    /**
     * Fires on the Timer thread, so the dialog close is posted to the UI thread, since views may
     * only be touched there.
     */
    private class TimerHideDanger extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GeneralUtilities.closeDialog(MyRouteMapActivity.this, new AnimListenerFadeOutDialogDanger(), R.id.frame_layout_dialog_danger_bkg, R.id.layout_content_danger);
                }
            });
        }
    }

    private class onClickListenerChangeState implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Case values are the positions given by the enum switch table
            switch ($SWITCH_TABLE$com$miviza$securitytaxialpha$enums$GeneralValues()[valState.ordinal()]) {
                // First resets the image of the state being left, so only one button looks
                // selected at a time.
                case 91:
                    ((ImageView) findViewById(R.id.img_state_green)).setImageResource(R.drawable.ruta_41);
                    break;
                case 92:
                    ((ImageView) findViewById(R.id.img_state_yellow)).setImageResource(R.drawable.ruta_39);
                    break;
                case 93:
                    ((ImageView) findViewById(R.id.img_state_orange)).setImageResource(R.drawable.ruta_37);
                    break;
                case 94:
                    ((ImageView) findViewById(R.id.img_state_red)).setImageResource(R.drawable.ruta_35);
                    break;
                default:
                    break;
            }
            // The new state comes from the tag of the clicked view, so each state button must
            // carry a GeneralValues tag.
            valState = (GeneralValues) v.getTag();

            // Bounds are saved before iconMap is replaced and copied onto the new drawable,
            // because a freshly loaded drawable has empty bounds and would not draw on the map.
            Rect bounds = iconMap.getBounds();
            switch ($SWITCH_TABLE$com$miviza$securitytaxialpha$enums$GeneralValues()[valState.ordinal()]) {
                case 91:
                    iconMap = getResources().getDrawable(R.drawable.ruta_44);
                    ((ImageView) findViewById(R.id.img_state_green)).setImageResource(R.drawable.ruta_42);
                    break;
                case 92:
                    iconMap = getResources().getDrawable(R.drawable.ruta_45);
                    ((ImageView) findViewById(R.id.img_state_yellow)).setImageResource(R.drawable.ruta_40);
                    break;
                case 93:
                    iconMap = getResources().getDrawable(R.drawable.ruta_46);
                    ((ImageView) findViewById(R.id.img_state_orange)).setImageResource(R.drawable.ruta_38);
                    break;
                case 94:
                    iconMap = getResources().getDrawable(R.drawable.ruta_47);
                    ((ImageView) findViewById(R.id.img_state_red)).setImageResource(R.drawable.ruta_36);

                    //Enviar Usuario en peligro
                    SharedPreferences pref = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
                    // Sends email, token and the current route token; missing preferences go as
                    // empty strings, not null.
                    SendUserInDangerTask userDanger = new SendUserInDangerTask(JsonServiceHTTP.SERVICE_SEND_USER_IN_DANGER, MyRouteMapActivity.this);
                    userDanger.execute(pref.getString(GeneralValues.USER_EMAIL.getString(), ""), pref.getString(GeneralValues.USER_TOKEN.getString(), ""), tokenRoute);

                    View dialogDanger = getLayoutInflater().inflate(R.layout.dialog_user_in_danger, null);
                    GeneralUtilities.openDialog(MyRouteMapActivity.this, dialogDanger, (ViewGroup) findViewById(R.id.relative_layout_my_route_map), R.id.frame_layout_dialog_danger_bkg, R.id.layout_content_danger);
                    disableBack.setValue(true);

                    //Crear Hilo para Salir de dialogo
                    Timer myTimer = new Timer();
                    TimerHideDanger timerHide = new TimerHideDanger();
                    // The dialog closes itself after VAL_SLEEP_THREAD_UI_DANGER milliseconds.
                    myTimer.schedule(timerHide, GeneralValues.VAL_SLEEP_THREAD_UI_DANGER.getInteger());
                    break;
                default:
                    break;
            }
            iconMap.setBounds(bounds);
            // Re-runs the location update with the last location so the marker is redrawn with the
            // new icon at once.
            mapListener.onLocationChanged(mapListener.locationUse);
        }
    }

    private class onClickListenerGoToSearchMonitor implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyRouteMapActivity.this, MonitorSearchActivity.class);
            // The result comes back to onActivityResult under VAL_CODE_SEARCH_MONITOR_FROM_MAP.
            startActivityForResult(intent, GeneralValues.VAL_CODE_SEARCH_MONITOR_FROM_MAP.getInteger());
            mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(), "button_ask_monitor", 0l);

        }
    }

}
