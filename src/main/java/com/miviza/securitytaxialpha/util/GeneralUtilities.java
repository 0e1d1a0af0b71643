package com.miviza.securitytaxialpha.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;
import com.miviza.securitytaxialpha.adapter.ListMonitorRequestAdapter;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.listener.AnimListenerFadeOutDialogMonitorList;
import com.miviza.securitytaxialpha.listener.AnimListenerFadeOutDialogMonitorOne;
import com.miviza.securitytaxialpha.listener.OnClickCloseDialogListener;
import com.miviza.securitytaxialpha.listener.OnClickItemMonitorRequestList;
import com.miviza.securitytaxialpha.model.AngelSecurity;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.RequestUser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The Class GeneralUtilities.
 */
public class GeneralUtilities {

	/**
	 * Check email.
	 *
	 * @param email the email
	 * @return true, if successful
	 */
	public static boolean checkEmail(String email){
		// matches() requires the whole string to fit. The domain needs at least one dot-separated
		// label after the first part.
		Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"+"(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Check alphanumeric.
	 *
	 * @param alpha the alpha
	 * @return true, if successful
	 */
	public static boolean checkAlphanumeric(String alpha){
		Pattern APLHA_NUMERIC_PATTERN = Pattern.compile("[A-Za-z0-9]+");
		// matches() needs at least one character, so an empty string is rejected.
		return APLHA_NUMERIC_PATTERN.matcher(alpha).matches();
	}

	/**
	 * Open dialog.
	 *
	 * @param currentActivity the current activity
	 * @param dialogView the dialog view
	 * @param parentView the parent view
	 * @param idBkg the id bkg
	 * @param idContent the id content
	 */
	public static void openDialog(final Activity currentActivity, final View dialogView, final ViewGroup parentView, final int idBkg, final int idContent) {
		Animation animationIn = AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_fade_in_dialog_bkg);
		// Consumes every touch on the background, so views under the dialog cannot be tapped while
		// it is open.
		dialogView.findViewById(idBkg).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Both parts start hidden so nothing flashes before the fade-in. The animations make them
		// visible.
		dialogView.findViewById(idBkg).setVisibility(View.INVISIBLE);
		dialogView.findViewById(idContent).setVisibility(View.INVISIBLE);
		parentView.addView(dialogView);
		animationIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The content only enters after the background fade has finished.
				dialogView.findViewById(idContent).startAnimation(AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_flip_in_from_top));
			}
		});
		// Uses setAnimation rather than startAnimation, so the fade begins when the view is next
		// drawn after being added.
		dialogView.findViewById(idBkg).setAnimation(animationIn);
	}


	/**
	 * Open dialog custom anim.
	 *
	 * @param currentActivity the current activity
	 * @param dialogView the dialog view
	 * @param parentView the parent view
	 * @param idBkg the id bkg
	 * @param idContent the id content
	 * @param idCustomAnim the id custom anim
	 */
	public static void openDialogCustomAnim(final Activity currentActivity, final View dialogView, final ViewGroup parentView, final int idBkg, final int idContent, final int idCustomAnim) {
		Animation animationIn = AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_fade_in_dialog_bkg);
		dialogView.findViewById(idBkg).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		dialogView.findViewById(idBkg).setVisibility(View.INVISIBLE);
		dialogView.findViewById(idContent).setVisibility(View.INVISIBLE);
		parentView.addView(dialogView);
		animationIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Same as openDialog, except the content uses the caller's entry animation.
				dialogView.findViewById(idContent).startAnimation(AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), idCustomAnim));
			}
		});
		dialogView.findViewById(idBkg).setAnimation(animationIn);
	}

	/**
	 * Close dialog.
	 *
	 * @param currentActivity the current activity
	 * @param listenerToEnd the listener to end
	 * @param idBkg the id bkg
	 * @param idContent the id content
	 */
	public static void closeDialog(final Activity currentActivity, final AnimationListener listenerToEnd, final int idBkg, final int idContent) {
		// Closing runs in reverse order: the content leaves first, then the background fades out.
		Animation animationOut = AnimationUtils.loadAnimation(currentActivity, R.anim.anim_flip_out_from_top);
		animationOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Views are looked up through the activity, so the dialog must still be attached
				// to it here.
				currentActivity.findViewById(idBkg).startAnimation(AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_fade_out_dialog_bkg));
				// The caller's listener is attached to the background fade, so its end callback
				// fires after both animations have run.
				currentActivity.findViewById(idBkg).getAnimation().setAnimationListener(listenerToEnd);
			}
		});
		currentActivity.findViewById(idContent).startAnimation(animationOut);
	}

	/**
	 * Close dialog custom anim.
	 *
	 * @param currentActivity the current activity
	 * @param listenerToEnd the listener to end
	 * @param idBkg the id bkg
	 * @param idContent the id content
	 * @param idAnim the id anim
	 */
	public static void closeDialogCustomAnim(final Activity currentActivity, final AnimationListener listenerToEnd, final int idBkg, final int idContent, final int idAnim) {
		// Same as closeDialog, with the caller's exit animation for the content.
		Animation animationOut = AnimationUtils.loadAnimation(currentActivity, idAnim);
		animationOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				currentActivity.findViewById(idBkg).startAnimation(AnimationUtils.loadAnimation(currentActivity.getApplicationContext(), R.anim.anim_fade_out_dialog_bkg));
				currentActivity.findViewById(idBkg).getAnimation().setAnimationListener(listenerToEnd);
			}
		});
		currentActivity.findViewById(idContent).startAnimation(animationOut);
	}

	/**
	 * Checks if is network available.
	 *
	 * @param context the context
	 * @return true, if is network available
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any network reports CONNECTED, whatever its type.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}

	/**
	 * Show qualif.
	 *
	 * @param value the value
	 * @param meter the meter
	 * @param typeQualif the type qualif
	 */
	public static void showQualif(double value,ViewGroup meter,JsonServiceHTTP typeQualif){
		// Truncates toward zero, so a score of 3.7 fills 3 icons. The meter must have at least
		// that many children, because getChildAt returns null past the last child and the cast
		// image would then throw.
		int intValue=(int)value;
		switch (typeQualif) {
		case VAR_IN_JSON_CAB_QUALIF_GENERAL:
			for (int i = 0; i < intValue; i++) {
				ImageView img=(ImageView)meter.getChildAt(i);
				img.setImageResource(R.drawable.ruta_11);				
			}			
			break;
		case VAR_IN_JSON_CAB_QUALIF_STATE_USERS:
			// Scores below 1, and scores of 4 or more, both fall through to the last image.
			if(value>=1 && value<2){
				((ImageView)meter.findViewById(R.id.img_state_user)).setImageResource(R.drawable.ruta_24);					
			}else if(value>=2 && value<3){
				((ImageView)meter.findViewById(R.id.img_state_user)).setImageResource(R.drawable.ruta_23);					
			}else if(value>=3 && value<4){
				((ImageView)meter.findViewById(R.id.img_state_user)).setImageResource(R.drawable.ruta_22);					
			}else{
				((ImageView)meter.findViewById(R.id.img_state_user)).setImageResource(R.drawable.ruta_21);									
			}
			break;		
		// Every type other than the two above fills icons with the same image.
		default:
			for (int i = 0; i < intValue; i++) {
				ImageView img=(ImageView)meter.getChildAt(i);
				img.setImageResource(R.drawable.ruta_19);				
			}
			break;
		}	
	}

	/**
	 * Show notification bar.
	 *
	 * @param context the context
	 * @param titleNotification the title notification
	 * @param messageNotification the message notification
	 */
	public static void showNotificationBar(Context context,String titleNotification,String messageNotification){

		Intent notificationIntent = new Intent(context, WelcomeActivity.class);
		// WelcomeActivity reads this flag to ask for the pending request on launch.
		notificationIntent.putExtra(GeneralValues.VAL_START_ASK_REQUEST.getString(), true);
		// Request code 0 and no flags mean repeated calls reuse one matching PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		// Vibrates with no delay and then for 1000 ms.
		long[] pattern=new long[2];
		pattern[0]=0l;
		pattern[1]=1000l;
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.monitoreo_50) 
		.setContentTitle(titleNotification)
		.setContentIntent(pIntent)
		.setVibrate(pattern)
		.setTicker(messageNotification)
		.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"+context.getPackageName()+"/"+R.raw.carhorn))
		.setContentText(messageNotification);
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id makes each new monitor-request notification replace the one still showing.
		mNotificationManager.notify(GeneralValues.VAL_NOTIFY_MONITOR_REQUEST.getInteger(),mBuilder.getNotification());
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		// Holds a full wake lock that turns the screen on, for 10 seconds. The sleep blocks the
		// calling thread for that whole time.
		wakeLock.acquire();
		try {
			Thread.sleep(10000);
			wakeLock.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show request monitor.
	 *
	 * @param usersRequestList the users request list
	 * @param activity the activity
	 * @param parentLayoutId the parent layout id
	 * @param disableBack the disable back
	 * @param dialogOnClose the dialog on close
	 */
	public static void showRequestMonitor(final ArrayList<RequestUser> usersRequestList, final Activity activity, final int parentLayoutId, final MyBoolean disableBack, final MyBoolean dialogOnClose){
		View dialog;
		// Any monitor dialog still open is closed first, so two dialogs never stack.
		if(activity.findViewById(R.id.relative_layout_dialog_monitor_one)!=null)
			closeDialog(activity,new AnimListenerFadeOutDialogMonitorOne(GeneralValues.VAL_NAVIGATION_CLOSE_DIALOG, null, activity,dialogOnClose,parentLayoutId,disableBack), R.id.frame_layout_dialog_bkg_monitor_one, R.id.layout_dialog_monitoring_one);
		else if(activity.findViewById(R.id.relative_layout_dialog_monitor_list)!=null)
			closeDialog(activity,new AnimListenerFadeOutDialogMonitorList(activity, disableBack, parentLayoutId), R.id.frame_layout_dialog_bkg_monitor_list, R.id.layout_dialog_monitoring_list);
		if(usersRequestList.size()==1){
			disableBack.setValue(true);
			// Removes the request from the caller's list, so the list is left empty after a
			// single-request dialog opens.
			RequestUser request=usersRequestList.remove(0);
			dialog=activity.getLayoutInflater().inflate(R.layout.dialog_monitor_one,null);
			dialog.findViewById(R.id.img_no).setOnClickListener(new OnClickCloseDialogListener(activity, (ViewGroup)activity.findViewById(R.id.relative_layout_dialog_monitor_one), new AnimListenerFadeOutDialogMonitorOne(GeneralValues.VAL_NAVIGATION_CLOSE_DIALOG, request, activity,dialogOnClose,parentLayoutId,disableBack),R.id.frame_layout_dialog_bkg_monitor_one, R.id.layout_dialog_monitoring_one));
			dialog.findViewById(R.id.img_yes).setOnClickListener(new OnClickCloseDialogListener(activity, (ViewGroup)activity.findViewById(R.id.relative_layout_dialog_monitor_one), new AnimListenerFadeOutDialogMonitorOne(GeneralValues.VAL_NAVIGATION_GO_TO_MONITOR, request, activity,dialogOnClose,parentLayoutId,disableBack),R.id.frame_layout_dialog_bkg_monitor_one, R.id.layout_dialog_monitoring_one));					
			((TextView)dialog.findViewById(R.id.text_view_monitor_one_name)).setText(request.getFullName());			
			openDialog(activity,dialog, (ViewGroup)activity.findViewById(parentLayoutId), R.id.frame_layout_dialog_bkg_monitor_one, R.id.layout_dialog_monitoring_one);
		}else if(usersRequestList.size()>1){
			// Blocks the back key while the dialog is open. The close listeners hold the same
			// MyBoolean, so they can clear it again.
			disableBack.setValue(true);
			dialog=activity.getLayoutInflater().inflate(R.layout.dialog_monitor_list,null);
			((ListView)dialog.findViewById(R.id.list_select_monitor)).setAdapter(new ListMonitorRequestAdapter(activity, usersRequestList));
			((ListView)dialog.findViewById(R.id.list_select_monitor)).setOnItemClickListener(new OnClickItemMonitorRequestList(activity, parentLayoutId, disableBack));
			dialog.findViewById(R.id.img_none).setOnClickListener(new OnClickCloseDialogListener(activity, (ViewGroup)activity.findViewById(R.id.relative_layout_dialog_monitor_list), new AnimListenerFadeOutDialogMonitorList(activity, disableBack, parentLayoutId),R.id.frame_layout_dialog_bkg_monitor_list, R.id.layout_dialog_monitoring_list));
			openDialog(activity,dialog, (ViewGroup)activity.findViewById(parentLayoutId), R.id.frame_layout_dialog_bkg_monitor_list, R.id.layout_dialog_monitoring_list);
		}
		// Runs after the dialog is set up, so HomeActivity can look for further pending requests.
		if(activity instanceof HomeActivity)
			((HomeActivity)activity).checkRequestToShow();
	}

	/**
	 * Cancel notification.
	 *
	 * @param context the context
	 * @param idNotification the id notification
	 */
	public static void cancelNotification(Context context,int idNotification){
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(idNotification);
	}

	/**
	 * Calc price taximeter.
	 *
	 * @param value the value
	 * @return the long
	 */
	public static long calcPriceTaximeter(int value){
		long valToPayFinal;
		// A unit count at or below the minimum, including zero or a negative count, always pays
		// the flat minimum price.
		if(value<=GeneralValues.VAL_MIN_UNITS_BOGOTA.getInteger()){
			valToPayFinal = GeneralValues.VAL_MIN_PRICE_BOGOTA.getInteger();
		}else{
			// Rounds the fare to the nearest 100. With a unit price of 80 and 53 units, 53*80 =
			// 4240, 4240/100.0 = 42.4, which rounds to 42, so the fare is 4200.
			valToPayFinal = (long)(Math.round(((value*GeneralValues.VAL_UNIT_TAXIM_BOGOTA.getInteger())/100.0))*100);						
		}		
		return valToPayFinal;		
	}

	/**
	 * Read angel security from stream.
	 *
	 * @param activity the activity
	 * @param id the id
	 * @return the angel security
	 */
	public static AngelSecurity readAngelSecurityFromStream(Activity activity,int id){
		AngelSecurity angelRecovered=null;
		// The file name is the stored prefix followed by the id, so each id has its own file. Both
		// streams are closed on every path.
		try (FileInputStream fis = activity.openFileInput(GeneralValues.ANGEL_SERIALIZED.getString()+id);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			angelRecovered =(AngelSecurity) ois.readObject();
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("Error reading serialize",String.valueOf(e.getCause()));
			angelRecovered=null;
		} catch (StreamCorruptedException e) {
			Log.e("Error reading serialize",String.valueOf(e.getCause()));
			angelRecovered=null;
		} catch (IOException e) {
			Log.e("Error reading serialize",String.valueOf(e.getCause()));
			angelRecovered=null;
		}catch (ClassNotFoundException e) {
			Log.e("Error reading serialize",String.valueOf(e.getCause()));
			angelRecovered=null;
		}
		return angelRecovered;
	}

	/**
	 * Validate version.
	 *
	 * @param versionServer the version server
	 * @param act the act
	 * @return true, if successful
	 * @throws PackageManager.NameNotFoundException the name not found exception
	 */
	public static boolean validateVersion(String versionServer,Activity act) throws PackageManager.NameNotFoundException {
		PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
		String version = pInfo.versionName;
		System.out.println("version app: "+version+" version from server: "+versionServer);
		// Only an exact match, ignoring case, passes. A newer or older version string is treated
		// the same as any other mismatch.
		return versionServer.equalsIgnoreCase(version);
	}

	/**
	 * Convert uri to bitmap from camera.
	 *
	 * @param currentActivity the current activity
	 * @param uriSelectedImage the uri selected image
	 * @return the bitmap
	 * @throws FileNotFoundException the file not found exception
	 */
	public static Bitmap convertUriToBitmapFromCamera(Activity currentActivity,Uri uriSelectedImage) throws FileNotFoundException{
		// The uri's path (without a file scheme) is the file's path. BitmapFactory.decodeFile
		// returns null when that path cannot be decoded.
		return BitmapFactory.decodeFile(uriSelectedImage.getPath());
	}
}
