/*
 * A frame holding a RecyclerView of games backed by `HomeGameAdapter`. On large screens it
 * inflates a horizontal layout with a horizontal list; otherwise it uses a vertical one.
 * `updateGames` hands non-empty game lists to the adapter.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.adapter.HomeGameAdapter;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.util.List;

public class GameView extends FrameLayout {
    public RecyclerView recyclerView = null;
    public Context context;

    public GameView(@NonNull Context context) {
        this(context, null);
    }

    public GameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;


        // The same large-screen check is made twice, and both results must agree so the layout and
        // the layout manager match.
        if(DeviceUtils.isLargeScreen(context)){
            inflate(context, R.layout.game_view_layout_horizontal, this);
        }else {
            inflate(context, R.layout.game_view_layout, this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rcy_game);
        if(DeviceUtils.isLargeScreen(context)){
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        }else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        // The adapter starts empty; its data arrives through `updateGames`.
        HomeGameAdapter adapter = new HomeGameAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void updateGames(List games, int channel, String trackSource) {
        // Null or empty lists are ignored, so the adapter keeps its previous data.
        if (games == null || games.size() == 0) {
            return;
        }
        ((HomeGameAdapter)recyclerView.getAdapter()).setData(games, channel, trackSource);
    }
}
