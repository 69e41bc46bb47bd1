/*
 * Shows word cards passed in the intent as a horizontal list, with a complete button that posts a
 * PositionEvent carrying the lesson id and then closes the screen. onCreate must run initViews
 * before loadWordCards, because loadWordCards fills the adapter only if initViews has already
 * created it. The intent keys "wordCardList" and "lessionId" are shared between launch and
 * loadWordCards.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.event.PositionEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ChildWordCardAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class ChildReadCompleteActivity extends UIBaseActivity {
    public final String modeTag = "childReadComplete";
    public ChildWordCardAdapter adapter;
    public LinearLayoutManager layoutManager;

    @BindView(R.id.word_list)
    public RecyclerView word_list;

    @BindView(R.id.complete)
    public LinearLayout completeBtn;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    /**
     * Read from the "lessionId" extra, defaulting to 0, and sent back in the PositionEvent.
     */
    public int lessonId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_child_complete_horizontal);
        } else {
            setContentView(R.layout.activity_child_complete);
        }
        // The bind must come before initViews, which uses word_list and progressBar.
        ButterKnife.bind(this);
        setFullScreen();
        initViews();
        loadWordCards();
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) (progressBar.getParent())).setVisibility(View.GONE);
    }

    /**
     * A missing extra gives a null list, which is passed on to replaceItems unchanged.
     */
    public final void loadWordCards() {
        List<WordCard> wordCards = (List<WordCard>) getIntent().getSerializableExtra("wordCardList");
        lessonId = getIntent().getIntExtra("lessionId", 0);
        // The adapter is null only if this runs before initViews; in that case the cards are
        // dropped.
        if (adapter != null) {
            adapter.replaceItems(wordCards);
        }
    }

    public final void initViews() {
        // Nothing is loaded over the network here, so the loading container is hidden right away.
        hideProgress();
        ImageView back = (ImageView) findViewById(R.id.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        adapter = new ChildWordCardAdapter(mActivity);
        // Item clicks only trigger Utility's click handling and open nothing.
        adapter.setOnItemClickListener(new ItemClickedListener() {
            @Override
            public void onItemClicked(View v, Object data, int position) {
                Utility.onItemViewClick(v);
            }
        });
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        word_list.setLayoutManager(layoutManager);
        word_list.setAdapter(adapter);
    }

    @OnClick({R.id.complete})
    public void onClick(View v) {
        Utility.onViewClick(v);
        if (v.getId() == R.id.complete) {
            // The event is posted before finish, so listeners learn which lesson was completed as
            // this screen closes.
            PositionEvent event = new PositionEvent(lessonId);
            EventBus.getDefault().post(event);
            finish();
        }
    }

    /**
     * A null context does nothing. The card list must be a Serializable implementation, or the
     * cast throws.
     */
    public static void launch(Context context, List<WordCard> wordCardList, int lessionId) {
        if (context != null) {
            Intent intent = new Intent(context, ChildReadCompleteActivity.class);
            intent.putExtra("wordCardList", (Serializable) wordCardList);
            intent.putExtra("lessionId", lessionId);
            context.startActivity(intent);
        }
    }

}
