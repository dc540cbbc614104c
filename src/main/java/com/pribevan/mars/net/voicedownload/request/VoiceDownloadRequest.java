/*
 * Downloads a voice file identified by a download key, saves it under the app's external "DSS"
 * files directory, and tells DSSManager to record and play it. buildRequestBody sets both path and
 * mDownloadKey from the first argument and returns null. onDownloadProcess then streams the
 * connection into a file named either from Content-Disposition or from the last segment of the
 * key. HTTP errors show a toast with the status code, and onSuccess does nothing.
 */
package com.pribevan.mars.net.voicedownload.request;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class VoiceDownloadRequest extends NetTaskHandlerBase {
    // The download key; it is also the path fetched under the download URL.
    private String mDownloadKey;

    public VoiceDownloadRequest(int req_id) {
        super(req_id);
    }

    @Override
    public void onSuccess() {
    }
    @Override
    public String buildRequestBody() {
        UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + args[0]);
        // mDownloadKey must be set here before onDownloadProcess runs, because that method derives
        // the fallback file name from it and hands it to DSSManager.
        path = mDownloadKey = args[0];
        return null;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onHttpError(String error, int code) {
        UjTools.SafeToast(UjTools.GetStringResource("DSSDownloadFail") + " : " + code);
    }

    @Override
    public void onDownloadProcess(HttpURLConnection con) {


        InputStream is = null;
        FileOutputStream out = null;
        try {
            String disposition = con.getHeaderField( "Content-Disposition" );
            // With the header present, the name starts one character after "filename=" and stops
            // one before the end. So attachment; filename="a.amr" gives a.amr. If "filename=" is
            // absent or at index 0, url keeps its earlier value.
            if(disposition != null) {
                final String KEY = "filename=";
                int index = disposition.indexOf( KEY );
                // skip the opening quote of the file name
                if( index > 0 )
                    url = disposition.substring( index + KEY.length() + 1, disposition.length()-1 );
            } else {
                // Without the header, key "x/y/z.amr" gives "z.amr". A key with no "/" gives the
                // whole key, because lastIndexOf returns -1.
                url = mDownloadKey.substring(mDownloadKey.lastIndexOf("/") + 1, mDownloadKey.length());
            }


            File dir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
            File file = new File(dir, url);
            // A name such as "../other" resolves outside dir, so the method throws before any
            // stream is opened and no file is created.
            if (!isInsideDirectory(dir, file)) {
                throw new IOException("Invalid download file name: " + url);
            }

            is = con.getInputStream();
            UjLog.LogInfo("File download path => " + file.toString());

            out = new FileOutputStream(file);
            // Copies in 1 MiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024 * 1024];
            int len = 0;
            while((len=is.read(buffer))!=-1){
                out.write(buffer,0,len);
            }
            // The streams are closed before the DSSManager calls so the file is complete on disk
            // before it is recorded and played. The finally block repeats the closes for paths
            // where an exception skipped them.
            out.close();
            is.close();

            DSSManager.Instance().WriteDownloadKeyToKeyMap(mDownloadKey);
            DSSManager.Instance().DownloadAndPlayFile(mDownloadKey);

        } catch (IOException e) {
            // On any IOException the trace is only printed. Neither DSSManager call runs and no
            // toast is shown.
            e.printStackTrace();
        } finally {
            try { if (out != null) out.close(); } catch (IOException ignored) { }
            try { if (is != null) is.close(); } catch (IOException ignored) { }
        }
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // A null dir falls back to the canonical current directory. The separator is appended so
        // that a sibling such as ".../DSS2/x" does not pass the prefix test for ".../DSS".
        String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
