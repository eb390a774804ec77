/*
 * Stores two values in the private preference file "prefs": a string under "tatto" that reads back
 * as "a" until set, and a boolean under "isShow" that reads back as true until set. Writes use
 * commit, so they are saved synchronously.
 */
package com.pd.magnify;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
 static SharedPreferences sp;
 static String pref="prefs",TATTO="tatto", Dialog="isShow";

 public static void setTatto(Context context, String value){
  sp=context.getSharedPreferences(pref,Context.MODE_PRIVATE);
  SharedPreferences.Editor edit=sp.edit();
  edit.putString(TATTO,value);
  edit.commit();
 }

public static String getTatto(Context context){
 sp=context.getSharedPreferences(pref,Context.MODE_PRIVATE);
 return sp.getString(TATTO,"a");
}

 public static void setShow(Context context,boolean value){
  sp=context.getSharedPreferences(pref,Context.MODE_PRIVATE);
  SharedPreferences.Editor edit=sp.edit();
  edit.putBoolean(Dialog,value);
  edit.commit();
 }

 public static boolean getShow(Context context){
  sp=context.getSharedPreferences(pref,Context.MODE_PRIVATE);
  return sp.getBoolean(Dialog,true);
 }



}
