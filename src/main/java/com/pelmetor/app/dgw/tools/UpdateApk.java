/*
 * Network and XML work runs on a new thread. Results go back through a main-looper handler, so
 * Toasts and UpdateManager run only on the UI thread. The flat name-to-text map is the only data
 * handed over.
 */
package com.pelmetor.app.dgw.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelmetor.app.dgw.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the update file (its root's child elements: number, url, name, msg, size, update,
 * web) off the main thread and hands it to UpdateManager, which offers and installs the update.
 */
public class UpdateApk {

    /**
     * Used only inside runnables posted to the main thread, and held by the worker until it
     * finishes.
     */
    private Context context;
    private String xmlUrl;

    public UpdateApk(Context context, String xmlUrl) {
        this.context = context;
        this.xmlUrl = xmlUrl;
    }

    /**
     * showMsg true: a user's check, told when there is no update or the check failed.
     */
    public void checkAPP(final boolean showMsg) {
        // Bound to the main looper before the thread starts, so every post below runs on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled only by the worker and read only in the posted runnable. handler.post
                // orders the writes before that read.
                final HashMap<String, String> map = new HashMap<>();
                try {
                    // A synchronous call, allowed here because it runs off the main thread. It
                    // shares the client of OkHttpUtils.
                    Response response = OkHttpUtils.getInstance().getOkHttpClient()
                            .newCall(new Request.Builder().url(xmlUrl).build()).execute();
                    try {
                        // A non-2xx status is turned into an IOException so it takes the same
                        // failure path as a network error.
                        if (!response.isSuccessful())
                            throw new IOException("HTTP " + response.code());
                        // Only the root's direct children are read; nested elements are not
                        // walked.
                        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(response.body().byteStream()).getDocumentElement().getChildNodes();
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Node node = nodes.item(i);
                            // The Element check skips the whitespace text nodes between tags. If a
                            // name repeats, the later element's text replaces the earlier one.
                            if (node instanceof Element)
                                map.put(node.getNodeName(), node.getTextContent().trim());
                        }
                    } finally {
                        // Closing in finally releases the connection whether parsing succeeded or
                        // threw.
                        response.close();
                    }
                } catch (Exception e) {
                    // Any failure (network, HTTP status or XML) ends the check without calling
                    // UpdateManager. The user is told only when showMsg is true.
                    e.printStackTrace();
                    if (showMsg)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.server_err, Toast.LENGTH_LONG).show();
                            }
                        });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // UpdateManager gets whatever keys the file had; missing elements are
                        // simply absent from the map.
                        new UpdateManager(context, map).checkUpdate(showMsg);
                    }
                });
            }
        }).start();
    }
}
