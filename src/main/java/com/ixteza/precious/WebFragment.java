package com.ixteza.precious;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts the web browser layout; the page url, inline html and button scale are passed in through
 * the constructor.
 */
public class WebFragment extends Fragment {
    private String url;
    private String html;
    private boolean localFile;
    private float buttonScale;
    private static String TAG = "WebFragment";

    /**
     * Used by the framework to re-create this fragment from saved state; it then has no page.
     */
    public WebFragment() {
    }

    WebFragment(String url, String html, boolean isLocalFile, float buttonScale){
        PreciousLog.i(TAG, "WebFragment- url:"+url+" html:"+html);
        this.url = url;
        this.html = html;
        this.localFile = isLocalFile;
        this.buttonScale = buttonScale;
    }

    public float getButtonScale()
    {
        return buttonScale;
    }

    public String getHTML(){return html;}

    public String getURL(){
        return url;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    @Override
    public void onAttach(Activity activity) {
        PreciousLog.i(TAG, "onAttach to "+activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreciousLog.i(TAG, "onCreateView");
        PreciousLog.i(TAG, "inflater: " + inflater);
        PreciousLog.i(TAG, "container: " + container);

        // With no container the fragment gets no view, so onViewCreated and the layout never run.
        if (container==null)
        {
            //wish I knew what to do here...
            return null;
        }
        else {
            return inflater.inflate(R.layout.activity_web, container, false);
        }
    }

    public void setView(View view)
    {

    }

    @Override
    public  void onDestroyView(){
        PreciousLog.i(TAG, "onDestroyView");
        // The browser is torn down with the view of the fragment it was opened with, not in
        // onDetach; a fragment re-created from saved state has no page to tear down.
        if (PreciousWebBrowser.fragment == this)
            PreciousWebBrowser.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        PreciousLog.i(TAG, "onDetach");
        super.onDetach();
    }


    @Override
    public void onPause() {
        PreciousLog.i(TAG, "onPause");
        // Pauses the shared browser before the fragment's own pause handling.
        PreciousWebBrowser.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        PreciousLog.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PreciousLog.i(TAG, "onViewCreated");
    }
}
