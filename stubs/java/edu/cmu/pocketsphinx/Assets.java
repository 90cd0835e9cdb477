package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for pocketsphinx's asset sync: the models it would copy belong to the native decoder,
 * which is not here, so it only gives the folder they would be copied to.
 */
public class Assets {
    public static File syncAssets(Context context) throws IOException {
        File dir = new File(context.getFilesDir(), "sync");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }
}
