/*
 * Tests three pieces outside any screen flow: the banner adapter's tap routing by Identifier,
 * ReportAdapter's single choice, and FadeOutTransformation's page geometry. A feedback activity
 * supplies the context and records each started intent.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.adapter.AdapterNewImageBanner;
import com.adapter.ReportAdapter;
import com.model.ModelNewImageBanner;
import com.model.ReportModel;
import com.utils.Const;
import com.utils.FadeOutTransformation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreenlessPartsTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    // Banner taps open the screen of each Identifier; ReportAdapter keeps one choice; FadeOutTransformation stacks and shrinks pages.
    @Test
    public void bannerReportAdapterAndFade() {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ArrayList<ModelNewImageBanner> banners = new ArrayList<>();
        // Identifiers 2 through 7 give six banners. Only Identifier 6 gets a web address as its
        // id; the rest use "love".
        for (int type = 2; type <= 7; type++) {
            ModelNewImageBanner banner = new ModelNewImageBanner();
            banner.Identifier = type;
            banner.id = type == 6 ? "example.org/offer" : "love";
            banner.title = "Banner " + type;
            banners.add(banner);
        }
        AdapterNewImageBanner adapter = new AdapterNewImageBanner(activity, banners);
        FrameLayout parent = new FrameLayout(activity);
        Intent[] opened = new Intent[6];
        // Each banner is bound into a fresh holder at its position and tapped. Its intent is then
        // taken off the activity's queue, so each tap's intent is read on its own.
        for (int i = 0; i < 6; i++) {
            AdapterNewImageBanner.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            holder.imgBanner.performClick();
            opened[i] = shadowOf(activity).getNextStartedActivity();
        }
        // Identifier 2 opens the video screen with the banner's id as the video id.
        assertEquals(ImageVideoActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("love", opened[0].getStringExtra("extra_video_id"));
        // Identifiers 3, 4 and 5 map in that order to these search kinds, and each passes the
        // banner's id and title along.
        int[] searchBy = {Const.FROM_CATEGORY_SEARCH, Const.FROM_SEARCH_VIDEO_LIST, Const.FROM_LANG_SEARCH};
        for (int i = 1; i <= 3; i++) {
            assertEquals(SearchByValueActivity.class.getName(), opened[i].getComponent().getClassName());
            assertEquals(searchBy[i - 1], opened[i].getIntExtra("extra_identifyer", -1));
            assertEquals("love", opened[i].getStringExtra("extra_search_value"));
            assertEquals("Banner " + (i + 2), opened[i].getStringExtra("extra_searched_image_title"));
        }
        assertEquals(Intent.ACTION_VIEW, opened[4].getAction());
        assertEquals("http://example.org/offer", opened[4].getDataString());
        // Identifier 7 opens the feedback screen.
        assertEquals(FeedbackActivity.class.getName(), opened[5].getComponent().getClassName());

        ArrayList<ReportModel> reasons = new ArrayList<>();
        for (String id : new String[]{"3", "5", "9"}) {
            ReportModel reason = new ReportModel();
            reason.setId(id);
            reason.setName("Reason " + id);
            reasons.add(reason);
        }
        ReportAdapter reportAdapter = new ReportAdapter(activity, reasons);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(reportAdapter);
        // Setting the list as content makes it lay out and create its rows, which getChildAt
        // needs.
        activity.setContentView(list);
        TestSupport.idleFor(10);
        // With nothing tapped, getRepotId is the first reason's id, 3, as an int.
        assertEquals(3, reportAdapter.getRepotId());
        // Tapping the third row selects id 9 and unchecks the first row, so only one row stays
        // checked.
        list.getChildAt(2).performClick();
        TestSupport.idleFor(10);
        assertEquals(9, reportAdapter.getRepotId());
        assertFalse(((RadioButton) list.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(2)).isChecked());

        View page = new View(activity);
        // A width of 200 gives the width-based translation a value.
        page.layout(0, 0, 200, 100);
        FadeOutTransformation fade = new FadeOutTransformation();
        // At position -0.25 the translation is 50, which is 200 × 0.25, the width times the
        // negated position; the scale is 0.75, which is 1 + position.
        fade.transformPage(page, -0.25f);
        assertEquals(50f, page.getTranslationX(), 0.01f);
        assertEquals(0.75f, page.getScaleX(), 0.01f);
        assertEquals(View.VISIBLE, page.getVisibility());
        // A page at 0.75, right of centre, is hidden.
        fade.transformPage(page, 0.75f);
        assertEquals(View.GONE, page.getVisibility());
    }
}
