package com.cydero.messages;

import android.content.Context;

import com.leanplum.Leanplum;

import java.io.File;
import java.io.IOException;

public class FileManagerCustom {

    /**
     * Resolves a file name to a path. The name takes priority over defValue. If nothing exists on
     * disk, defValue itself is returned.
     */
    public static String fileValue(String name, final String defValue, Boolean isBundled) {
        // When the name is the default, the app-bundle location is tried before anything else.
        if (name.equals(defValue)) {
            String checkPath = fileRelativeToAppBundle(defValue);
            if (fileExistsAtPath(checkPath)) return checkPath;
        }

        // Unknown bundling: use the name as-is if it opens as an app asset.
        if (isBundled == null) {
            try {
                Leanplum.getContext().getAssets().open(name).close();
                return name;
            } catch (IOException e) {
            }
        } else if (isBundled) {
            // When the caller says the file is bundled, the name is returned without any existence
            // check.
            return name;
        }

        // Check if the file exists anywhere.
        // First, assume it is the first passed value.
        // Check priority is: leanplum bundle, documents directory, application bundle,
        // leanplum bundle default, app bundle default
        String filePath = fileRelativeToLPBundle(name);
        if (fileExistsAtPath(filePath))
            return filePath;

        filePath = fileRelativeToDocuments(name);
        if (fileExistsAtPath(filePath))
            return filePath;

        filePath = fileRelativeToAppBundle(name);
        if (fileExistsAtPath(filePath))
            return filePath;

        // If still can't find file, attempt to use the default file name, and check again.
        filePath = fileRelativeToLPBundle(defValue);
        if (fileExistsAtPath(filePath))
            return filePath;

        filePath = fileRelativeToAppBundle(defValue);
        if (fileExistsAtPath(filePath))
            return filePath;

        // No matching file was found. Return value anyway.
        return defValue;
    }

    /**
     * Throws NullPointerException for a null path.
     */
    public static boolean fileExistsAtPath(String path)
    {
        return new File(path).isFile();
    }

    public static String fileRelativeToDocuments(String file)
    {
        return fileRelativeTo(documentsPath(), file);
    }

    public static String documentsPath()
    {
        // getDir creates the private directory if it is missing, so this path always names an
        // existing directory.
        File f = Leanplum.getContext().getDir("Leanplum_Documents", Context.MODE_PRIVATE);
        return f.getAbsolutePath();
    }

    public static String fileRelativeToLPBundle(String file)
    {
        return fileRelativeTo(bundlePath(), file);
    }

    public static String bundlePath()
    {
        File f = Leanplum.getContext().getDir("Leanplum_Bundle", Context.MODE_PRIVATE);
        return f.getAbsolutePath();
    }

    public static String fileRelativeToAppBundle(String file)
    {
        // Returns null for a null input instead of letting concatenation produce a path ending in
        // "null".
        if (file == null) {
            return null;
        }
        return fileRelativeTo(appBundlePath(), file);
    }

    public static String appBundlePath()
    {
        return "";

    }

    private static String fileRelativeTo(String prefix, String suffix)
    {
        // Joins with "/" and no normalising: "dir" and "a.png" give "dir/a.png". A suffix that
        // starts with "/" gives a double slash.
        return prefix + "/" + suffix;
    }
}
