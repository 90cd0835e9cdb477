/*
 * Keeps a VK access token and user id in the private "myPrefs" preferences file. saveToken writes
 * both values, checkToken reports whether both are present, getToken wraps them in a VKToken, and
 * logout clears them. Every method reopens the file from the Context it is given, so any Context
 * of the app sees the same values.
 */
package edu.cmu.VK_Voice_Reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

//сохранение токена в preferences

public class  VK {
    final String TOKEN_SHARED_PREFERENCES = "token shared preferences";
    final String USER_ID_SHARED_PREFERENCES = "user id shared preferences";

    SharedPreferences sPref;

    public boolean checkToken(Context c) {
        //открываем префы
        sPref = c.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        String stringToken = sPref.getString(TOKEN_SHARED_PREFERENCES, null);
        String stringUserId = sPref.getString(USER_ID_SHARED_PREFERENCES, null);
        Log.d("myLogs", "VK_checkToken() " + (stringToken != null) + " " + (stringUserId != null));
// возвращаем ответ записано или нет
        return stringToken != null && stringUserId != null;
    }

    //достаем его
    public VKToken getToken(Context c) {
        sPref = c.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        String stringToken = sPref.getString(TOKEN_SHARED_PREFERENCES, null);
        String stringUserId = sPref.getString(USER_ID_SHARED_PREFERENCES, null);

        // getToken does no check of its own, so when nothing is saved both arguments are null;
        // call checkToken first.
        return new VKToken(stringToken, stringUserId);
    }

    public void saveToken(String token, String userId, Context c) {
//пишем в префы
        sPref = c.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(TOKEN_SHARED_PREFERENCES, token);
        ed.putString(USER_ID_SHARED_PREFERENCES, userId);
        // commit writes synchronously on the calling thread.
        ed.commit();
    }

//очистка токена
    public void logout(Context c) {
        sPref = c.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        // Putting null into a SharedPreferences editor removes the key, so checkToken returns
        // false afterwards.
        ed.putString(TOKEN_SHARED_PREFERENCES, null);
        ed.putString(USER_ID_SHARED_PREFERENCES, null);
        ed.commit();
    }
   }
