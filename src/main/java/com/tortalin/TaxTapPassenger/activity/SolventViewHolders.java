/*
 * RecyclerView row holder that keeps the row's text and image views and handles taps on the row
 * itself. The row's position picks the action: the first opens the trip history, the second and
 * third show info_dialog with support or maker details, and any other position does nothing.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.TaxTapPassenger.R;

public class SolventViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView countryName;
    public ImageView countryPhoto;


    public SolventViewHolders(View itemView) {
        super(itemView);
        // The holder is the listener, so a tap anywhere on the row reaches onClick below.
        itemView.setOnClickListener(this);

        countryName = (TextView)itemView.findViewById(R.id.country_name);
        countryPhoto= (ImageView)itemView.findViewById(R.id.country_photo);

    }


    @Override
    public void onClick(View view) {

        // A holder not bound to any position yields -1 here and matches no case.
        switch (getPosition()){
            case 0:
                Intent i = new Intent(view.getContext(), HistoryMainActivity.class);
                view.getContext().startActivity(i);
                break;

            case 1:
                Dialog dg = new Dialog(view.getContext());
                dg.setContentView(R.layout.info_dialog);

                TextView tv = (TextView)dg.findViewById(R.id.info_dg_textview);
                tv.setText("جهت پشتیبانی و رفع اشکال :\nایمیل : support@company.example\nتلفن : 08100000000");
                dg.show();
                break;

            case 2:
                Dialog db = new Dialog(view.getContext());
                db.setContentView(R.layout.info_dialog);

                TextView tv1 = (TextView)db.findViewById(R.id.info_dg_textview);
                tv1.setText("سازنده : \nExample Software Co.\nتلفن : 08100000000\nوبسایت : company.example\nایمیل : support@company.example");
                db.show();
                break;
        }
    }
}
