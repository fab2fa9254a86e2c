/*
 * Loads a whole asset file into a String so that simulated API replies can be read like server
 * bodies. Any failure to open or read the file gives null instead of an exception.
 */
package com.lorrotec.coach.common;

import android.content.Context;

import org.droidparts.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a JSON file from assets/ as text, for the simulated responses of the APIs.
 */
public class AppJsonFileReader {

    /**
     * Returns null when the file cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                return IOUtils.readToString(in);
            } finally {
                // Closed in finally so the asset stream is released even when reading fails.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
