package ctrip.android.service.clientinfo;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

import java.security.SecureRandom;

/**
 * A client id made on the device for use until the server's arrives: 20 digits, kept once made,
 * with a 0 at index 9 so that ClientID.isClientID20Format tells it from a server id.
 */
public class LocalGeneratedClientID {

    public static synchronized String getLocalGeneratedClientID() {
        SharedPreferences sp = FoundationContextHolder.getContext().getSharedPreferences("CtripConfiguration", Context.MODE_PRIVATE);
        String id = sp.getString("LocalGeneratedClientID", null);
        if (id == null) {
            SecureRandom random = new SecureRandom();
            id = String.format("%09d0%010d", random.nextInt(1000000000), (long) (random.nextDouble() * 1e10));
            sp.edit().putString("LocalGeneratedClientID", id).commit();
        }
        return id;
    }
}
