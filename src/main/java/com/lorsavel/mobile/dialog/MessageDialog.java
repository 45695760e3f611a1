/*
 * Shows a dialog with a title, a message and up to three buttons, set up through chained setters
 * that return the same dialog. The setters only store strings, and the overloads that take an int
 * resolve the string through the context given to the constructor. onCreate inflates the layout,
 * looks up its views and only then copies the stored strings into them, so this class does not
 * push changes made after onCreate into the views. Each click is passed to the one registered
 * listener, together with this dialog and the button that was pressed.
 */
package com.lorsavel.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ixtatec.tech.yogo.R;

public class MessageDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private String title;
    private String msg;
    private String buttonTextA;
    private String buttonTextB;
    private String buttonTextC;
    private Button b_button_a;
    private Button b_button_b;
    private Button b_button_c;
    private TextView tv_message;
    private TextView tv_title;
    private OnButtonClickListener listener;
    /**
     * Caller-chosen number that is 0 until setDialogId is called; the dialog never reads it, it
     * only returns it from getDialogId.
     */
    private int dialogId;

    public MessageDialog(Context context,int theme) {
        super(context,theme);
        this.context=context;
    }

    /**
     * The id must name a string resource, because it is resolved with getString on the
     * constructor's context.
     */
    public MessageDialog setMessage(int resId) {
        return setMessage(context.getString(resId));
    }
    public MessageDialog setMessage(String msg) {
        this.msg=msg;
        return this;
    }
    public MessageDialog setTitleText(int resId) {
        return setTitleText(context.getString(resId));
    }
    public MessageDialog setTitleText(String title){
        this.title=title;
        return this;
    }
    public MessageDialog setButtonAText(String buttontext){
        this.buttonTextA=buttontext;
        return this;
    }
    public MessageDialog setButtonAText(int resId){
        return setButtonAText(context.getString(resId));
    }
    public MessageDialog setButtonBText(String buttontext){
        this.buttonTextB=buttontext;
        return this;
    }
    public MessageDialog setButtonBText(int resId){
        return setButtonBText(context.getString(resId));
    }
    public MessageDialog setButtonCText(String buttontext){
        this.buttonTextC=buttontext;
        return this;
    }
    public MessageDialog setButtonCText(int resId){
        return setButtonCText(context.getString(resId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold all five views that findViews looks up, and findViews has to run
        // before setViews because setViews writes into the fields it fills.
        setContentView(R.layout.warn);
        findViews();
        setViews();
    }

    private void setViews() {
        tv_title.setText(title);
        tv_message.setText(msg);

        // Null or empty text skips the button, leaving its visibility as the layout sets it and
        // attaching no click listener; for example, if only texts A and B are set, button C is
        // never shown or wired by this code.
        if (!TextUtils.isEmpty(buttonTextA)){
            b_button_a.setText(buttonTextA);
            b_button_a.setVisibility(View.VISIBLE);
            b_button_a.setOnClickListener(this);
        }
        if (!TextUtils.isEmpty(buttonTextB)){
            b_button_b.setText(buttonTextB);
            b_button_b.setVisibility(View.VISIBLE);
            b_button_b.setOnClickListener(this);
        }
        if (!TextUtils.isEmpty(buttonTextC)){
            b_button_c.setText(buttonTextC);
            b_button_c.setVisibility(View.VISIBLE);
            b_button_c.setOnClickListener(this);
        }
    }

    private void findViews(){
        b_button_a= (Button) findViewById(R.id.b_button_a);
        b_button_b= (Button) findViewById(R.id.b_button_b);
        b_button_c= (Button) findViewById(R.id.b_button_c);
        tv_message= (TextView) findViewById(R.id.tv_message);
        tv_title= (TextView) findViewById(R.id.tv_title);
    }
    /**
     * The callback receives the dialog and the pressed view, so one listener can tell dialogs
     * apart by getDialogId and buttons by view id.
     */
    public static interface OnButtonClickListener{
        public void onButtonClick(MessageDialog messageDialog, View button);
    }
    public MessageDialog setOnButtonClickListener(OnButtonClickListener listener){
        this.listener=listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // This is reached only from buttons that had text, and the listener is called without a
        // null check, so it must be set before the first click.
        listener.onButtonClick(this,v);
    }

    public int getDialogId() {
        return dialogId;
    }

    public MessageDialog setDialogId(int dialogId) {
        this.dialogId = dialogId;
        return this;
    }
}
