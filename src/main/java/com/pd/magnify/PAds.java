/*
 * Fetches a promotion and version record for this app from the ads server, checks the installed
 * version against it, and prepares a dialog that advertises another app or link. loadAds posts the
 * package name, and showJson parses the reply into the static fields; it may also post an update
 * notification or close the activity. showDialog then builds the dialog and loads its image. The
 * dialog counts as ready only once the image has loaded, and showAppDialog shows it once. All
 * state is static, so a later loadAds overwrites what an earlier one left.
 */
package com.pd.magnify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sweetedge.default_package.PRateShareETC;
import sweetedge.extra.PLog;
import sweetedge.preference.PSharedPreference;

public class PAds{

 /**
  * Hold the last entry read by showJson; when an entry is shown, they hold that entry, because the
  * loop stops there.
  */
 public static String TARGET_PACKAGE,NAME,DESC,IMAGE,ISSHOW,PACKAGE,VERSION;
 static AlertDialog.Builder alertBuilder;
 static AlertDialog alertDialog;
 /**
  * Set true once any entry parses and false when parsing throws; an empty array leaves the value
  * from an earlier call.
  */
 static boolean isValidJSON=false;
 public static boolean isDialogReady=false;
 /**
  * While true, showAppDialog refuses to show; the image callback clears it and shows the dialog
  * itself.
  */
 static boolean isShowWhenReady=true;
 // The ads server; a run points it at this machine with -Dads.server=http://127.0.0.1:PORT.
 public static String SERVER=System.getProperty("ads.server","http://ads-provider.example");
 /**
  * Readiness is reset before the request, so showAppDialog returns false until this load's image
  * arrives. Network errors are ignored and leave no dialog. When an update is required, showJson
  * casts context to Activity.
  */
 public static void loadAds(final Activity activity, final Context context, boolean isShowWhenready, ImageView new_png){
  isDialogReady=false;
  isShowWhenReady=isShowWhenready;
  RequestQueue requestQueue=Volley.newRequestQueue(context);
  StringRequest stringRequest=new StringRequest(Request.Method.POST, SERVER+"/webservice_files/appview_for_ads.php", new Response.Listener<String>() {
   @Override
   public void onResponse(String response) {
    Log.e("Response",""+response);
    showJson(response,context,new_png,activity);
   }
  }, new Response.ErrorListener() {
   @Override
   public void onErrorResponse(VolleyError error) {
   }
  }){
   // Sent as form fields of the POST body, so the server picks the record by this app's package
   // name.
   protected Map<String,String> getParams(){
    Map<String,String> params=new HashMap<String, String>();
    params.put("PACKAGE",context.getPackageName());
    return params;
   }
  };
  requestQueue.add(stringRequest);
 }

 /**
  * Expects a "json" array of entries with string keys TARGET_PACKAGE, NAME, DES, PACKAGE, IMAGE,
  * ISSHOW and VERSION. A missing key, or a VERSION with no dot, throws and marks the JSON invalid.
  * Entries for other packages still overwrite the static fields but trigger nothing else.
  */
 public static void showJson(String response, final Context context, final ImageView new_png, Activity activity){
  try {
   JSONObject jobj=new JSONObject(response);
   JSONArray jarray=jobj.getJSONArray("json");
   for (int i=0;i<jarray.length();i++){
     TARGET_PACKAGE=jarray.getJSONObject(i).getString("TARGET_PACKAGE");
     NAME=jarray.getJSONObject(i).getString("NAME");
     DESC=jarray.getJSONObject(i).getString("DES");
     PACKAGE=jarray.getJSONObject(i).getString("PACKAGE");
     IMAGE=jarray.getJSONObject(i).getString("IMAGE");
     ISSHOW=jarray.getJSONObject(i).getString("ISSHOW");
     VERSION=jarray.getJSONObject(i).getString("VERSION"); //major.minor
     IMAGE=IMAGE.replace("\"","");
     isValidJSON=true;
     // Checking for version & updating if required
     if(TARGET_PACKAGE.equals(context.getPackageName())){
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      String version = pInfo.versionName;
      String temp_version_app=null;
      // Only the major part, the text before the first dot, is compared. An app versionName with
      // no dot leaves this null, so the comparison fails and is treated as a major change.
      if(version.contains(".")){
       temp_version_app=version.substring(0,version.indexOf("."));
      }
      String temp_VERSION_web=VERSION.substring(0,VERSION.indexOf("."));
// particular version
      if(temp_VERSION_web.equals(temp_version_app)) {
       PSharedPreference.setBoolean(context,"ISREQUPDATE",false);
       PSharedPreference.setString(context,"VER",VERSION);
      //if versionName!=versionNameWeb
      if(!(version.equals(VERSION))) {
       Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
       Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
       // Uses notification id 0, so repeated checks replace one notification rather than stacking.
       Notifier.createNotificationSimple(context, goToMarket, R.mipmap.ic_launcher, false, "My_Channel", context.getResources().getString(R.string.app_name), "Update to Version " + VERSION, 0);
      }
     }else{
       //if major version change
       Log.e("vERSION","WEB="+VERSION+"  app="+version);
       Toast.makeText(context,"Please Update App",Toast.LENGTH_SHORT).show();
       // The flag persists, so every later valid response closes the app until a response with a
       // matching major version clears it.
       PSharedPreference.setBoolean(context,"ISREQUPDATE",true);
      }
     }

     // The first entry for this app with ISSHOW "1" builds the dialog and ends the loop; later
     // entries are not read.
     if(ISSHOW.equals("1") && TARGET_PACKAGE.equals(context.getPackageName())){
      showDialog(context,NAME,DESC,PACKAGE,IMAGE,new_png);
      break;
     }else if(!ISSHOW.equals("1") && TARGET_PACKAGE.equals(context.getPackageName())){
      PLog.print("Disable");
     }
   }

  } catch (Exception e) {
   isValidJSON=false;
  }finally {
   // ISREQUPDATE is read from preferences, so a value stored by an earlier run counts as well;
   // PRateShareETC.rate is then called and the activity finished.
   if(isValidJSON){
    Log.e("Json = ","Ready");
    if(PSharedPreference.getBoolean(context,"ISREQUPDATE",false)){
     PRateShareETC.rate(context);
     ((Activity)context).finish();
    }
   }
  }
 }

 /**
  * Builds the dialog but does not show it; the image load decides readiness. new_png is made
  * visible at once. PACKAGE_NAME is a store package name, or a web address if it contains "http".
  */
 public static void showDialog(final Context context, String Title,String Description, final String PACKAGE_NAME, String URL_of_Image,final ImageView new_png){
 new_png.setVisibility(View.VISIBLE);
  Typeface typeface=Typeface.createFromAsset(context.getAssets(),"sweetedge_lib.otf");
  LinearLayout.LayoutParams lp;

  TextView tvT=new TextView(context);
  tvT.setText(Title);
  tvT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
  tvT.setGravity(Gravity.CENTER);
  tvT.setPadding(0,0,0,10);
  tvT.setTextSize(25);
  tvT.setTextColor(Color.parseColor("#222222"));

  TextView tvD=new TextView(context);
  tvD.setText(Description);
  tvD.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
  tvD.setGravity(Gravity.CENTER);
  tvD.setPadding(12,10,10,12);
  tvD.setTextSize(18);
  tvD.setTextColor(Color.parseColor("#333333"));

  //CLOSE BUTTON
  final TextView close=new TextView(context);
  ViewGroup.LayoutParams closeParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
  close.setGravity(Gravity.RIGHT);
  close.setPadding(5,5,5,10);
  close.setText("*");
  close.setTextColor(Color.BLACK);
  // The dialog is not cancelable, so this view and the link are the only ways to close it.
  close.setTypeface(typeface,Typeface.BOLD);
  close.setTextSize(22);
  close.setLayoutParams(closeParams);
  close.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Dismisses whatever alertDialog holds at tap time, which is the instance showAppDialog
    // created and showed.
    alertDialog.dismiss();
   }
  });

  final ImageView imageView=new ImageView(context); //of Description
  imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

  final TextView link=new TextView(context);
  link.setBackgroundColor(Color.GRAY);
  link.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
  link.setGravity(Gravity.CENTER);
  link.setPadding(20,16,16,20);
  link.setTextSize(22);
  link.setTextColor(Color.WHITE);
  link.setText("2 View");
  link.setTypeface(typeface);

  // LAYOUT
  ScrollView scrollView=new ScrollView(context);
  LinearLayout linear=new LinearLayout(context);
  lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
  linear.setLayoutParams(lp);
  linear.setBackgroundColor(Color.WHITE);
  linear.setOrientation(LinearLayout.VERTICAL);
  linear.setPadding(15,15,15,15);
  link.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
     if(PACKAGE_NAME.contains("http")){
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PACKAGE_NAME));
      context.startActivity(browserIntent);
     }else {
     Uri uri = Uri.parse("market://details?id=" + PACKAGE_NAME);
     Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
     try {
      context.startActivity(goToMarket);
     } catch (ActivityNotFoundException e) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
     }
    }
    // The click is reported to the server whichever target was opened, and then the dialog is
    // closed.
    callclick(context);
    alertDialog.dismiss();
  }
 });
  linear.addView(close,0);
  linear.addView(tvT,1);
  linear.addView(imageView,2);
  linear.addView(tvD,3);
  linear.addView(link,4);
  scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
  scrollView.addView(linear);

  // ALERTBUILDER
  alertBuilder=new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
  alertBuilder.setCancelable(false);
  alertBuilder.setView(scrollView);
  // showAppDialog replaces this instance with a fresh one from the same builder before showing it.
  alertDialog = alertBuilder.create();

  Picasso.with(context).load(Uri.parse(URL_of_Image)).into(imageView, new Callback() {
   @Override
   public void onSuccess() {
    new_png.setImageDrawable(imageView.getDrawable());
    new_png.setVisibility(View.VISIBLE);
    Animation rotate=AnimationUtils.loadAnimation(context,R.anim.rotate);
    new_png.startAnimation(rotate);
    isDialogReady=true;
    // a tap that found no dialog ready asked for this one: show it now
    if(isShowWhenReady){
     isShowWhenReady=false;
     showAppDialog();
    }
   }
   @Override
   public void onError() {
    // A failed image load leaves the dialog unavailable, so showAppDialog returns false until
    // loadAds runs again.
    isDialogReady=false;
   }
  });
 }

 /**
  * Posts the package name to the click endpoint on a fresh queue; the reply is ignored, and a
  * failure appears as a long toast.
  */
 private static void callclick(final Context context) {
  // HTTP CALL
  StringRequest stringRequest1=new StringRequest(Request.Method.POST, SERVER+"/webservice_files/appview_clicks.php", new Response.Listener<String>() {
   @Override
   public void onResponse(String response) {
   }
  }, new Response.ErrorListener() {
   @Override
   public void onErrorResponse(VolleyError error) {
   Toast.makeText(context,error.getMessage(),Toast.LENGTH_LONG).show();
   }
  }){
   protected Map<String,String> getParams(){
    Map<String,String> params=new HashMap<String, String>();
    params.put("PACKAGE",context.getPackageName());
    return params;
   }
  };
  RequestQueue requestQueue1=Volley.newRequestQueue(context);
  requestQueue1.add(stringRequest1);
 }

 /**
  * Returns true whenever it attempted a show, even if show threw. Readiness is cleared either way,
  * so each load shows at most once. Returns false while loading, after a failed image, or while a
  * show-when-ready request is pending.
  */
 public static boolean showAppDialog(){
   boolean result=false;
   if(isDialogReady&& !isShowWhenReady){
   alertDialog=alertBuilder.create();
   try {
    alertDialog.show();
   }catch (Exception e){
   }
   isDialogReady=false;
   result=true;
  }
   return result;
 }
}
