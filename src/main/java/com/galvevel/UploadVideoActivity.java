/*
 * Lets the user pick a local MP4 video of at most 10 MB, give it a title and a language, and post
 * it as a multipart form to an upload endpoint, with a circular progress display and a cancel
 * control. onCreate binds the views, wires the listeners and fills the language spinner. A pick
 * starts in selectFromGallery and returns through onActivityResult, which checks the chosen file
 * and stores it in the file field. The upload button checks the title and file, asks for
 * permissions, then calls uploadVideo, which keeps its running client in the client field so the
 * cancel icon can close it; a successful response resets the form.
 */
package com.galvevel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.adapter.SpinAdapter;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.model.DataHalperSingleton;
import com.model.LangModel;
import com.cyrozo.ServiceHelper;
import com.utils.Const;
import com.utils.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends BaseActivity{

    private EditText edtVideoTitle;
    private TextView txtAddVideo,txtVideoType,txtVideoName;
    /**
     * The chosen video: null until onActivityResult accepts a pick, and set back to null when a
     * pick is rejected or after a successful upload.
     */
    private File file = null;
    /**
     * Request code that onActivityResult uses to recognise results from either picker intent.
     */
    private int VIDEO_SELECT = 131;
    private ConstraintLayout btnUpload,clSelectVideo,clProgress;
    private CircleProgressbar cricleProgress;
    private ImageView imgCancel;
    private EditText  edtOtherLang;
    private AppCompatSpinner spinerLang;
    /**
     * Language chosen in the spinner; while it is null, uploadVideo sends neither a language id
     * nor a language suffix.
     */
    private LangModel selectedLag= null;
    private Toolbar toolbar;
    /**
     * Client of the upload in progress, set in uploadVideo and cleared in onFinish; the cancel
     * icon does nothing while it is null.
     */
    private AsyncHttpClient client = null;
    /**
     * Taken from the launching intent's extras and left at 0 without them; uploadVideo compares it
     * with Const.IS_FULLSCREEN_VIDEOS to choose which token to send.
     */
    private int idetifyer = 0;
    int uploadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video2);
        init();

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            idetifyer = extras.getInt("extra_video_indentifyer");
        }

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The title is checked first, so its error shows even when no file is chosen; the
               // exists check also catches a file removed since it was picked.
               if(checkData()){
                   if(file == null || !file.exists()){
                       Utils.Instance().showToast(UploadVideoActivity.this,"Select video file");
                   }else{
                       checkAndRequestPermissions(new PermissonDelegate() {
                           @Override
                           public void onAllow() {
                               uploadVideo();
                           }
                       });
                   }
               }
            }
        });

        clSelectVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             checkAndRequestPermissions(new PermissonDelegate() {
                 @Override
                 public void onAllow() {
                     selectFromGallery();
                 }
             });
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close runs on a new thread, off the main thread, and the overlay is hidden
                // back on the UI thread once the close returns.
                if(client != null){

                    // Closing the underlying HTTP client aborts the running upload; the client is
                    // taken now, as onFinish may clear the field before the thread runs.
                    final AsyncHttpClient uploadClient = client;
                    Thread thread=  new Thread(new Runnable(){
                        @Override
                        public void run(){
                            // The library's underlying client is cast to CloseableHttpClient so
                            // that it can be closed, ending the transfer it is running.
                            CloseableHttpClient httpClient  = (CloseableHttpClient) uploadClient.getHttpClient();
                            try {
                                httpClient.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clProgress.setVisibility(View.INVISIBLE);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });


        // Copies the shared list, so the removal and addition below leave the singleton's list
        // unchanged.
        final ArrayList<LangModel> langList = new ArrayList<>(DataHalperSingleton.Instance().getFullLangList());
        // Removes only the first entry whose id equals Const.ALL_LANG_ID; breaking right after the
        // removal stops the loop from reading indexes that have just shifted.
        for(int i=0;i<langList.size();i++){
            LangModel model = langList.get(i);
            if(model.getId().equals(Const.ALL_LANG_ID)){
                langList.remove(i);
                break;
            }
        }


        // Appends an entry with Const.OTHER_LAND_ID as the last choice; selecting it shows the
        // free-text language field.
        LangModel other_language = new LangModel();
        other_language.setId(Const.OTHER_LAND_ID);
        other_language.setName("Other");
        langList.add(other_language);
        final SpinAdapter adapter = new SpinAdapter(this, R.layout.custom_spiner,langList);
        spinerLang.setAdapter(adapter);
        spinerLang.setSelection(0);
        spinerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection replaces selectedLag, and the free-text field is visible only
                // while the "Other" entry is chosen.
                selectedLag= adapter.getItem(i);
                if(selectedLag.getId().equals(Const.OTHER_LAND_ID)){
                    edtOtherLang.setVisibility(View.VISIBLE);
                }else{
                    edtOtherLang.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    /**
     * Only the title is required, and a title of spaces counts as empty; the error is cleared on
     * success so a corrected field drops the old message.
     */
    private boolean checkData(){
        boolean pass = true;
        if(edtVideoTitle.getText() == null || edtVideoTitle.getText().toString().trim().length() <=0){
            pass = false;
            edtVideoTitle.setError("Please enter Title");
        }else{
            edtVideoTitle.setError(null);
        }
        return pass;
    }

    /**
     * With no file held, clears the title and brings back the add-video prompt in place of the
     * file name.
     */
    private void checkValidation(){
        if(file == null){
            edtVideoTitle.setText("");
            txtVideoName.setVisibility(View.INVISIBLE);
            txtVideoName.setText("");
            txtVideoType.setVisibility(View.VISIBLE);
            txtAddVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout; it also
     * installs the toolbar as the action bar with an empty title and the up arrow that
     * onOptionsItemSelected handles.
     */
    private void init() {
        edtVideoTitle = findViewById(R.id.edtVideoTitle);
        txtAddVideo =findViewById(R.id.txtAddVideo);
        txtVideoType =findViewById(R.id.txtVideoType);
        txtVideoName =findViewById(R.id.txtVideoName);
        btnUpload =findViewById(R.id.btnUpload);
        clSelectVideo =findViewById(R.id.clSelectVideo);
        cricleProgress =findViewById(R.id.cricleProgress);
        clProgress =findViewById(R.id.clProgress);
        imgCancel =findViewById(R.id.imgCancel);
        edtOtherLang =findViewById(R.id.edtOtherLang);
        spinerLang =findViewById(R.id.spinerLang);

        toolbar =  findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private boolean isValidContent(String filepath){
        // The type is guessed from the name's extension alone; a missing path or one the guesser
        // does not recognise is not valid content.
        String type = filepath == null ? null : URLConnection.guessContentTypeFromName(filepath);

        // Only names whose guessed type starts with "video/mp4" pass; for example, "clip.mp4" is
        // accepted and a name with no extension is rejected.
        if(type != null && type.startsWith("video/mp4")){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Called after a successful upload; it clears the file, the free-text language and the title,
     * selects the first language and shows the prompt again.
     */
    private void resetValue() {
        file = null;
        edtOtherLang.setText("");
        spinerLang.setSelection(0);
        edtVideoTitle.setText("");
        txtVideoName.setVisibility(View.INVISIBLE);
        txtVideoType.setVisibility(View.VISIBLE);
        txtAddVideo.setVisibility(View.VISIBLE);
    }

    /**
     * Tries a pick from the external video collection first and, if that intent fails to start,
     * views the internal collection instead; both report back under VIDEO_SELECT, and a toast
     * appears only when both fail.
     */
    private void selectFromGallery() {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("content://media/external/video/media"));
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, VIDEO_SELECT);

        } catch (Exception e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/video/media")), VIDEO_SELECT);
            } catch (Exception e1) {
                Utils.Instance().showToast(UploadVideoActivity.this,"Your phone does not have any gallery APP, please download from play store");
            }
        }
    }

    /**
     * For the "Other" language, the typed name is added to the title in brackets and no
     * language_id is sent, so "Trip" with "Tamil" becomes "Trip (Tamil)"; any other language sends
     * its id as language_id.
     */
    private void uploadVideo(){
        uploadCount = 0;
        RequestParams params = new RequestParams();
        try {
            // The file goes under the array-style field "video[]"; put throws
            // FileNotFoundException when the file cannot be opened, and the method then stops
            // before any request is made.
            params.put("video[]", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Utils.Instance().showToast(UploadVideoActivity.this,"Select video file");
            return;
        }

        String title = edtVideoTitle.getText().toString().trim();
        if(selectedLag != null){
            if(selectedLag.getId().equals(Const.OTHER_LAND_ID)){
                title+= " ("+edtOtherLang.getText().toString().trim()+")";
            }else{
                params.put("language_id",selectedLag.getId());
            }
        }
        params.put("title",title);
        // The token depends on how the screen was launched: ServiceHelper.show() when idetifyer
        // equals Const.IS_FULLSCREEN_VIDEOS, otherwise the language token.
        params.put("token", idetifyer == Const.IS_FULLSCREEN_VIDEOS?ServiceHelper.show():ServiceHelper.getLansToken());

        // A new client is made for each upload and kept in the field so the cancel icon can reach
        // it.
        client = new AsyncHttpClient();
        clProgress.setVisibility(View.VISIBLE);
        cricleProgress.setProgress(0);
        // The endpoint is read from the system property "galvevel.upload.url", with the built-in
        // address used when the property is not set.
        client.post(System.getProperty("galvevel.upload.url", "https://uploads.example/api/applications/contents/create"), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Only a JSON body whose "status" is true shows the ad and the toast and
                        // resets the form; a false or missing status leaves the form as it was,
                        // with no message.
                        String response_str = new String(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response_str);
                            boolean status = jsonObject.optBoolean("status");
                            if(status){
                                Utils.Instance().showUploadFullScreenAd(UploadVideoActivity.this);
                                Utils.Instance().showToast(UploadVideoActivity.this,"Video uploaded");
                                resetValue();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.Instance().showToast(UploadVideoActivity.this,"Something want wrong please try again later");
                        }

                    }


                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // The multiplication by 100 is done in long arithmetic before dividing, so
                        // the percentage is not cut to 0; 2,621,440 of 10,485,760 bytes gives 25.
                        long percentage = (bytesWritten * 100L) / totalSize;
                        cricleProgress.setProgress((int)percentage);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure; clearing client here turns
                        // the cancel icon into a no-op.
                        client = null;
                        clProgress.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // Upload failures are logged under this fixed tag with the throwable's
                        // message as the log text ("null" when it has none).
                        String message = String.valueOf(e.getMessage());
                        Log.e("error.getMessage() : ",message);
                        // Failures whose message mentions a shut-down connection pool or a broken
                        // pipe, as closing the client from the cancel icon can cause, are logged
                        // but show no toast.
                        if(!message.contains("Connection pool shut down") && !message.contains("Broken pipe")){
                            Utils.Instance().showToast(UploadVideoActivity.this,"Something want wrong please try again later");
                        }

                    }

                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; a null intent or a null data URI ends the method without
        // changing anything.
        if (requestCode == VIDEO_SELECT) {
            if (data != null) {
                try {
                    Uri videoURI = data.getData();
                    if(videoURI == null){
                        return;
                    }
                    String videoPath = Utils.getPath(UploadVideoActivity.this,videoURI);
                    // The path from Utils.getPath must pass the MP4 check, exist, and be at most
                    // 10 MB; when the path exists no file is kept, the field still holds the File
                    // and the upload button rejects it later.
                    if(isValidContent(videoPath)) {
                        file = new File(videoPath);
                        if (file.exists()) {
                            // The size is converted from bytes to MB: 10,485,760 bytes is exactly
                            // 10.0 and is accepted, while one byte more is rejected.
                            float fileSizeInMB = (float) file.length() / 1024f / 1024f;
                            if (fileSizeInMB <= 10) {
                                txtVideoName.setVisibility(View.VISIBLE);
                                txtVideoName.setText(file.getName());
                                txtVideoType.setVisibility(View.INVISIBLE);
                                txtAddVideo.setVisibility(View.INVISIBLE);
                                // The title is filled in from the file name only when the user has
                                // not typed one.
                                if(edtVideoTitle.getText() == null || edtVideoTitle.getText().toString().trim().length() <=0) {
                                    // The title is the file name up to its first dot, e.g.
                                    // "clip.final.mp4" gives "clip", written to the empty title field.
                                    String title = file.getName().substring(0, file.getName().indexOf("."));
                                    edtVideoTitle.setText(title);
                                }
                            } else {
                               file=null;
                                Utils.Instance().showToast(UploadVideoActivity.this, "Please upload video below 10MB");
                            }
                        }
                    }else{
                        file=null;
                        Utils.Instance().showToast(UploadVideoActivity.this, "Please select video only");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file = null;
                    Utils.Instance().showToast(UploadVideoActivity.this, "Something want wrong please try again later");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);        }
    }
}
