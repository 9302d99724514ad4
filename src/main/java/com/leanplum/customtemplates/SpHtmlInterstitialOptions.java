/*
 * Reads the HTML interstitial's arguments from an ActionContext into fields, and declares those
 * same argument names and defaults for registration. After construction, preprocess uses the
 * source file's extension to choose a path. An HTML file needs no work, while a ZIP is unpacked
 * into the app cache folder named after the file's base name. Unpack errors and unknown types are
 * reported through SpInterstitialTracker. accept and alt run the tracked actions declared in
 * toArgs.
 */
package com.leanplum.customtemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Ease of use class to deal with the action args of the HTML interstitial.
 */
public class SpHtmlInterstitialOptions {

    private static String TAG = "SpHtmlInterstitialOptions";

    private ActionContext actionContext;
    private InputStream fileStream;

    private String fileName;
    private float width;
    private float height;

    private String fileExt;
    private String fileBase;

    private int    closeBtnDelay;
    private Bitmap closeBtbBitmap;
    private String closeUrl;

    private boolean hasDismissButton;


    /**
     * Numeric arguments are read as strings and parsed with Float.parseFloat, so "3000" and
     * "3000.0" both work, and a non-numeric value throws NumberFormatException. The close delay is
     * then truncated to int, so 2500.9 becomes 2500.
     */
    protected SpHtmlInterstitialOptions(ActionContext actionContext) {
        this.actionContext = actionContext;

        // The same "HTML Source" argument supplies both the stream and its name; the name's
        // extension later picks the preprocess path.
        setSource(actionContext.streamNamed("HTML Source"));
        setFileName(actionContext.stringNamed("HTML Source"));
        setCloseBtnDelay((int)Float.parseFloat(actionContext.stringNamed("Close Btn Delay")));
        setHasDismissButton(actionContext.booleanNamed("Has dismiss button"));
        setCloseBtbImage(actionContext.streamNamed("Close Btn Image"));

        setHeight(Float.parseFloat(actionContext.stringNamed("Layout.Height")));
        setWidth(Float.parseFloat(actionContext.stringNamed("Layout.Width")));
    }


    /********************************  Getters and setters  ********************************/

    public InputStream getSource() {
        return fileStream;
    }
    private void setSource(InputStream stream) { this.fileStream = stream;  }

    public String getFileName() {
        return fileName;
    }
    private void setFileName(String fileName) {
        this.fileName = fileName;
        // Splits on dots and slashes, so "files/banner.zip" gives ext "zip" and base "banner". A
        // name with neither character leaves both fields null, and preprocess then treats it as an
        // unknown type.
        String[] pathParts = fileName.split("[\\.\\/]");
        if (pathParts.length >= 2) {
            setFileExt(pathParts[pathParts.length - 1]);
            setFileBase(pathParts[pathParts.length - 2]);
        }
    }

    public float getWidth() {
        return width;
    }
    public void  setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }
    public void  setHeight(float height) {
        this.height = height;
    }

    public String getFileExt() {
        return fileExt;
    }
    private void  setFileExt(String ext) {
        this.fileExt = ext;
    }

    public String getFileBase() {
        return fileBase;
    }
    private void  setFileBase(String base) { this.fileBase = base; }

    public int getCloseBtnDelay() {
        return closeBtnDelay;
    }
    private void  setCloseBtnDelay(int milis) {
        this.closeBtnDelay = milis;
    }

    public boolean hasDismissButton() {
        return hasDismissButton;
    }
    private void  setHasDismissButton(boolean hasDismissButton) { this.hasDismissButton = hasDismissButton; }

    public Bitmap getCloseBtbImage() {
        return closeBtbBitmap;
    }
    /**
     * A null stream, or a decode that throws, leaves the bitmap null; errors are only logged.
     */
    private void  setCloseBtbImage(InputStream image) {
        if (image!=null) {
            try {
                this.closeBtbBitmap = BitmapFactory.decodeStream(image);
                image.close();
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading Dismiss image", e);
            }
        }
    }


    /********************************  Methods  ********************************/

    // Run main Accept action

    public void accept() {
        actionContext.runTrackedActionNamed("Accept action");
    }

    /**
     * The index is appended as is, so "1" to "5" match the Alt action names declared in toArgs.
     */
    public void alt(String index) {
        actionContext.runTrackedActionNamed("Alt action" + index);
    }

    // Returns ActionArgs for this class

    public static ActionArgs toArgs(Context context) {
        // The defaults are a close delay of 3000 and a layout of 100 by 100; the file and action
        // arguments have no default.
        return new ActionArgs()
                .withFile("HTML Source", null)
                .with("Has dismiss button", true)
                .with("Close Btn Delay", 3000)
                .withFile("Close Btn Image", null)
                .with("Layout.Height", 100)
                .with("Layout.Width", 100)
                .withAction("Accept action", null)
                .withAction("Alt action1", null)
                .withAction("Alt action2", null)
                .withAction("Alt action3", null)
                .withAction("Alt action4", null)
                .withAction("Alt action5", null);
    }


    /********************************  ZIP file handling  ********************************/

    public boolean isFileZIP() {
        if (getFileExt()==null) {
            return false;
        }
        // Compared case-insensitively, so "ZIP" and "Zip" both match.
        return getFileExt().equalsIgnoreCase("zip");
    }

    public boolean isFileHTML() {
        if (getFileExt()==null) {
            return false;
        }
        return getFileExt().equalsIgnoreCase("html");
    }

    public String getZipPath(Context context) {
        // A base of "banner" gives the cache folder plus "/banner", so two ZIPs with the same base
        // name unpack into one folder.
        return context.getCacheDir().getAbsolutePath() + "/" + getFileBase();
    }

    /**
     * An HTML source succeeds at once. A ZIP succeeds only if unpacking returns true and
     * index.html sits at the root of the unpacked folder. A missing index.html and an unknown
     * extension are tracked here, while unpack failures are tracked inside unpackZip.
     */
    public boolean preprocess(Context context) {
        if (isFileHTML()) {

            return true;

        } else if (isFileZIP()) {

            String htmlSourcePath = getZipPath(context);
            if (unpackZip(getSource(), htmlSourcePath)) {
                if (new File(htmlSourcePath, "index.html").exists()) {
                    return true;  // success
                } else {
                    SpInterstitialTracker.trackError(SpInterstitialTracker.InterstitialType.CyderoHtmlInterstitial, "ZIP file is missing index.html: " + getFileName() );
                }
            }

        } else {
            SpInterstitialTracker.trackError(SpInterstitialTracker.InterstitialType.CyderoHtmlInterstitial, "Attempted to open unknown file type: " + getFileExt() );
        }

        return false;
    }

    private boolean unpackZip(InputStream zipIS, String toPath) {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zipIS));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            String filename;
            // The trailing slash lets entry names be appended directly to form their paths.
            toPath = toPath.concat("/");
            // The target folder itself is made here; a ZIP need not hold an entry for it.
            new File(toPath).mkdirs();
            // The canonical form resolves "." and ".." so that each entry's resolved path can be
            // compared against it.
            String basePath = new File(toPath).getCanonicalPath();

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // skip entries that would resolve outside the target folder
                String entryPath = new File(toPath + filename).getCanonicalPath();
                // An entry named "../x" resolves to the target's parent, fails both checks and is
                // skipped without writing anything.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    continue;
                }

                // building file structure
                if (ze.isDirectory()) {
                    File folder = new File(toPath + filename);
                    folder.mkdirs();
                    continue;
                }

                // A ZIP need not hold entries for the folders of its files, so they are made here.
                new File(toPath + filename).getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(toPath + filename);

                // copy to the output stream
                try {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the current
                    // entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                // Closing the entry moves the stream on so the next getNextEntry starts cleanly.
                zis.closeEntry();

            }
            // Reached once every entry has been read, even if some were skipped for resolving
            // outside the folder.
            return true;

        }
        catch(IOException e) {
            // On any IOException the method logs, tracks the error and returns false; files
            // already written stay on disk.
            Log.w(TAG,"Could not read ZIP content to buffer: " + e.getMessage());
            SpInterstitialTracker.trackError(SpInterstitialTracker.InterstitialType.CyderoHtmlInterstitial, "Could not read ZIP content to buffer: " + e.getMessage());
        } finally {
            try {
                // Closing the ZipInputStream also closes the buffered stream and the source stream
                // it wraps; errors on close are ignored.
                zis.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

}
