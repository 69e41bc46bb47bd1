/*
 * Hosts a single SceneFragment for the word card passed in by start, and keeps the screen on while
 * it is open. The card travels as a serializable intent extra and is put into the fragment's
 * arguments under the same key.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.SceneFragment;

public class SceneActivity extends UIBaseActivity{

    public static void start(Context context, MyWordCard wordCard) {
        Intent intent = new Intent(context, SceneActivity.class);
        intent.putExtra("param_current_card", wordCard);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scene);

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only when the tag is absent, which avoids a second copy.
        if (getSupportFragmentManager().findFragmentByTag("tag_fragment_flash_list") == null) {
            addSceneFragment();
        }

    }

    @Override
    public void onDestroy() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public final void addSceneFragment() {
        // If the activity was started without the extra, this is null and the fragment receives a
        // null card.
        MyWordCard myWordCard = (MyWordCard) getIntent().getSerializableExtra("param_current_card");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment flashListFragment = new SceneFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("param_current_card", myWordCard);
        flashListFragment.setArguments(bundle);
        transaction.add(R.id.container, flashListFragment, "tag_fragment_flash_list");
        // commitAllowingStateLoss does not throw if the state has already been saved, but the add
        // may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
