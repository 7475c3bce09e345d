/*
 * Runs the start screen: an animation plays while two separate network calls run, one storing an
 * ad setting in preferences and one preloading the first page of home videos into
 * DataHalperSingleton. The animation waits for the first layout pass so the side images have
 * measured widths. It then chains its steps: the logo grows in, four side images slide out, a
 * shadow fades in, and 300 ms later IntroActivity opens and this activity finishes. Neither
 * network call holds up that navigation.
 */
package com.galvevel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.model.DataHalperSingleton;
import com.model.VideosModel;
import com.talnoRo.GetVideoList;
import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;
import com.utils.Const;
import com.utils.MyPrefrance;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*Splash screen at starting*/
public class SplashScreenActivity extends AppCompatActivity {
    private ImageView imgMain, right1, right2, left1, left2, imgShadow;
    /**
     * Slide distances in pixels, set from measured widths in onGlobalLayout before startAnimation
     * reads them.
     */
    int offset1 = 0, offset2 = 1;
    /**
     * Guards against starting the animation twice.
     */
    boolean started = false;

    /**
     * Method For checking Update On Serever Side
     */
    private void checkUpdate() {
        try {
            // Resets AD_PREF to 0 and saves it before the request, so a failed request or a
            // response with no true flag leaves 0.
            MyPrefrance.Instance().putPref("AD_PREF", 0);
            MyPrefrance.Instance().savePref();
            NewServiceHelper.CommanApiService apiService = NewServiceHelper.Instance().getRetro().create(NewServiceHelper.CommanApiService.class);
            Map<String, String> map = new HashMap<>();
            map.put("token", ServiceHelper.show());
            Call<ResponseBody> call = apiService.getUpdateValue(map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The body is read as a string; a null body throws and is caught below.
                        String strResponse = response.body().string();
                        if (strResponse != null) {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            JSONObject objData = jsonObject.getJSONObject("data");
                            JSONObject objAd = objData.getJSONObject("ad");
                            // The first true flag in the "ad" object wins in the order checked:
                            // the first key gives 0, the second gives 1, "both" gives 2.
                            if (objAd.optBoolean("facebook", false)) {
                                MyPrefrance.Instance().putPref("AD_PREF", 0);
                            } else if (objAd.optBoolean("admob", false)) {
                                MyPrefrance.Instance().putPref("AD_PREF", 1);
                            } else if (objAd.optBoolean("both", false)) {
                                MyPrefrance.Instance().putPref("AD_PREF", 2);
                            }
                            MyPrefrance.Instance().savePref();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void init() {
        imgMain = findViewById(R.id.imgMain);
        right1 = findViewById(R.id.right1);
        right2 = findViewById(R.id.right2);
        left1 = findViewById(R.id.left1);
        left2 = findViewById(R.id.left2);
        imgShadow = findViewById(R.id.imgShadow);
    }

    /*start animation of splash screen*/
    private void startAnimation() {
        // The logo starts at zero scale and fully transparent and grows to full size over 600 ms;
        // its end action starts the side images.
        imgMain.setScaleX(0);
        imgMain.setScaleY(0);
        imgMain.setAlpha(0f);
        imgMain.setVisibility(View.VISIBLE);
        imgMain.animate().
                scaleY(1).
                scaleX(1).
                alpha(1).
                setDuration(600L).
                withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        left1.setVisibility(View.VISIBLE);
                        // Left images move left by negative offsets; left2 travels offset1 +
                        // offset2 so it ends past left1, e.g. offset1 96 and offset2 76 move left2
                        // by 172 px.
                        left1.animate().
                                translationX(offset1 * -1).
                                setDuration(1000L).start();
                        left2.setVisibility(View.VISIBLE);
                        // Only left2's end action drives the rest: a 600 ms shadow fade, then a
                        // 300 ms delay, then the switch to IntroActivity.
                        left2.animate().
                                translationX((offset1 + offset2) * -1).
                                setDuration(1000L).
                                withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgShadow.setAlpha(0f);
                                        imgShadow.setVisibility(View.VISIBLE);
                                        imgShadow.animate().alpha(1).setDuration(600L).
                                                withEndAction(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Intent intent = new Intent(SplashScreenActivity.this, IntroActivity.class);
                                                                startActivity(intent);
                                                                // Finishing removes this screen from the back stack,
                                                                // so Back from the intro does not return here.
                                                                finish();
                                                            }
                                                        }, 300L);
                                                    }
                                                }).start();
                                    }
                                }).start();

                        // Right images mirror the left ones with positive offsets and start in the
                        // same end action, so all four move together.
                        right1.setVisibility(View.VISIBLE);
                        right1.animate().
                                translationX(offset1).
                                setDuration(1000L).start();
                        right2.setVisibility(View.VISIBLE);
                        right2.animate().
                                translationX(offset1 + offset2).
                                setDuration(1000L).start();
                    }
                }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        init();
        checkUpdate();


        // Preloads page 1 of the full-screen home list, up to MOBILE_LIST_DATA_LIMIT items, while
        // the animation runs.
        GetVideoList.Instance().getVideoList(Const.IS_FULLSCREEN_VIDEOS, Const.FRAGMENT_HOME_ID, 1, Const.MOBILE_LIST_DATA_LIMIT, new GetVideoList.ApiDelegate<VideosModel>() {
            @Override
            public void OnSuccsess(ArrayList<VideosModel> modelList, int totalRecords) {
                try {
                    if (modelList != null) {
                        if (modelList.size() > 0) {
                            // Placeholders go in at 3, 8, 13 and 18; each insert grows the list,
                            // so the later checks see the new size and four real items sit between
                            // neighbours, e.g. 20 videos become 24 entries.
                            if (modelList.size() > 3) {
                                VideosModel ob = new VideosModel();
                                ob.setItemType(Const.ADS_INSTALL);
                                modelList.add(3, ob);
                            }
                            if (modelList.size() > 8) {
                                VideosModel ob = new VideosModel();
                                ob.setItemType(Const.ADS_INSTALL);
                                modelList.add(8, ob);
                            }
                            if (modelList.size() > 13) {
                                VideosModel ob = new VideosModel();
                                ob.setItemType(Const.ADS_INSTALL);
                                modelList.add(13, ob);
                            }
                            if (modelList.size() > 18) {
                                VideosModel ob = new VideosModel();
                                ob.setItemType(Const.ADS_INSTALL);
                                modelList.add(18, ob);
                            }
                            // The list is stored only when it is non-empty.
                            DataHalperSingleton.Instance().setArrVideos(modelList);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void OnFailure(String strError) {

            }
        });

        imgMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the offsets are measured once,
                // after layout has set the widths.
                imgMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!started) {
                    started = true;
                    // Each offset is the image's measured width less 2 dp converted to pixels, so
                    // each image slides slightly less than its own width.
                    offset1 = left1.getMeasuredWidth() - (int) Utils.Instance().DpToPx(2.0F, SplashScreenActivity.this);
                    offset2 = left2.getMeasuredWidth() - (int) Utils.Instance().DpToPx(2.0F, SplashScreenActivity.this);
                    startAnimation();
                }
            }
        });
    }

}
