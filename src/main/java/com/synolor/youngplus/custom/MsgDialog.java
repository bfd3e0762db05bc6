/*
 * Wraps an AlertDialog built from the dialog_delete layout with a title, optional content and
 * optional positive and negative buttons. The constructor inflates the layout, hides the content
 * and both buttons, and creates and shows the dialog at once, so the chained setters fill in or
 * reveal parts of a dialog already on screen. Each button click hands the wrapped AlertDialog to a
 * caller-supplied listener; clicking does not dismiss it by itself. show, hide and get act on that
 * same dialog instance.
 */
package com.synolor.youngplus.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synolor.youngplus.R;

/**
 * 可设置标题、内容及按钮的提示dialog
 */
public class MsgDialog {

    /**
     * Static and not final, so the layout used by every later MsgDialog can be changed for all
     * instances.
     */
    private static int ACTION_LAYOUT = R.layout.dialog_delete;

    private Context context;
    private AlertDialog dialog;
    private TextView dialogContent;
    private TextView dialogNegativeButton;
    private TextView dialogPositiveButton;
    private TextView dialogTitle;

    public MsgDialog(Context context){
        this.context = context;
        createDialog();
    }

    private void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View rootView = LayoutInflater.from(context).inflate(ACTION_LAYOUT ,null);

        dialogTitle = rootView.findViewById(R.id.dialog_title);
        dialogContent = rootView.findViewById(R.id.dialog_content);
        // Content and both buttons start hidden; only the matching setters make them visible.
        dialogContent.setVisibility(View.GONE);
        dialogNegativeButton = rootView.findViewById(R.id.dialog_negative);
        dialogPositiveButton = rootView.findViewById(R.id.dialog_positive);
        dialogNegativeButton.setVisibility(View.GONE);
        dialogPositiveButton.setVisibility(View.GONE);

        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is visible as soon as the constructor returns, before any title, content or
        // buttons are set.
        dialog.show();

        this.dialog = dialog;
    }

    //设置自定义dialog的title文字
    public MsgDialog setTitle(String title){
        dialogTitle.setText(title);
        return this;
    }

    public TextView getTitle() {
        return dialogTitle;
    }

    public void show(){
        dialog.show();
    }

    public void hide(){
        dialog.dismiss();
    }

    public AlertDialog get(){
        return dialog;
    }

    /**
     * Sets both flags together, so false blocks dismissal by outside touch and by the back key
     * alike.
     */
    public MsgDialog setCanceledOnTouchOutside(boolean isCanCancel){
        dialog.setCanceledOnTouchOutside(isCanCancel);
        dialog.setCancelable(isCanCancel);
        return this;
    }

    public MsgDialog setContent(String content){
        dialogContent.setVisibility(View.VISIBLE);
        dialogContent.setText(content);
        return this;
    }

    public MsgDialog setContent(String content, int color){
        dialogContent.setVisibility(View.VISIBLE);
        dialogContent.setText(content);
        dialogContent.setTextColor(color);
        return this;
    }

    /**
     * The listener is called directly on click and so must not be null; it receives the field
     * dialog, and a second call replaces the earlier click listener.
     */
    public MsgDialog setPositive(String btnTitle, int color, final setPositiveButton listener){
        dialogPositiveButton.setVisibility(View.VISIBLE);
        dialogPositiveButton.setText(btnTitle);
        dialogPositiveButton.setTextColor(color);
        dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog);
            }
        });
        return this;
    }

    /**
     * Same rules as setPositive for the negative button.
     */
    public MsgDialog setNegative(String btnTitle, int color, final setNegativeButton listener){
        dialogNegativeButton.setVisibility(View.VISIBLE);
        dialogNegativeButton.setText(btnTitle);
        dialogNegativeButton.setTextColor(color);
        dialogNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(dialog);
            }
        });
        return this;
    }

    public interface setPositiveButton{
        void onClick(AlertDialog dialog);
    }

    public interface setNegativeButton{
        void onClick(AlertDialog dialog);
    }
}
