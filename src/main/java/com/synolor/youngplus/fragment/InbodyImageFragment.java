/*
 * Shows one image, whose path arrives as an argument, in a zoomable PhotoView with loading,
 * content and retry states, and offers a top-bar button that downloads it. newInstance stores the
 * path in the arguments. onCreateView binds the views and the top bar, and then onViewCreated sets
 * up retry and starts the load. Picasso's callback switches the state view to content on success
 * or to the retry layout on error, and the retry button starts the same load again.
 */
package com.synolor.youngplus.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;
import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class InbodyImageFragment extends BaseFragment {

    private View view;
    private String url;
    private StateView stateView;
    private PhotoView photoView;

    public InbodyImageFragment(){}

    /**
     * The path goes in the arguments so it survives the system recreating the fragment.
     */
    public static InbodyImageFragment newInstance(String path){
        InbodyImageFragment inbodyImageFragment = new InbodyImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path",path);
        inbodyImageFragment.setArguments(bundle);
        return inbodyImageFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry callback receives the inflated retry layout, and the click listener is
        // attached to its base_retry view there.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View v) {

                v.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateView.showLoading();
                        initData();
                    }
                });

            }
        });
        // Runs here, not in onCreateView, so stateView and photoView are already bound.
        stateView.showLoading();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_inbody_image, viewGroup, false);
        initView();
        initTopBar();
        return view;
    }

    private void initData(){
        Bundle bundle = getArguments();
        // With no arguments nothing loads, and the loading state stays on screen.
        if (bundle != null){
            url = bundle.getString("path");
            Picasso.get()
                    .load(url)
                    .into(photoView, new Callback() {
                @Override
                public void onSuccess() {
                    if (stateView != null)
                    stateView.showContent();
                }

                @Override
                public void onError(Exception e) {
                    if (stateView != null)
                    stateView.showRetry();
                }
            });
        }
    }

    private void initTopBar(){
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        simpleTopBar.getRightTextView().setTextColor(Color.WHITE);
        simpleTopBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The file name is the last path segment: for example, "files/img/a.jpg" splits on
                // "/" into three parts, and index 2 gives "a.jpg".
                if (!url.isEmpty()){
                    String[] segments = url.split("/");
                    int index = segments.length-1;
                    String fileName = segments[index];
                    downLoadFile(url,fileName);
                }

            }
        });
    }

    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        photoView = view.findViewById(R.id.photoView);

    }
}
