package com.talreria.mybank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norriria.ATMBlocking.ATMBlockActivity;
import com.norriria.ATMBlocking.ATMUnblockActivity;
import com.norriria.directaccopening.OpenFixedDeposit;
import com.norriria.helpers.BaseActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * The home page: a button for each job that starts here.
 */
public class HomePageGridActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_grid);
        int[] buttons = {R.id.btnAtmBlock, R.id.btnAtmUnblock, R.id.btnFixedDeposit,
                R.id.btnRecurringDeposit, R.id.btnCumulativeDeposit, R.id.btnSettings};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAtmBlock:
                startActivity(new Intent(this, ATMBlockActivity.class));
                break;
            case R.id.btnAtmUnblock:
                startActivity(new Intent(this, ATMUnblockActivity.class));
                break;
            case R.id.btnFixedDeposit:
                openDeposit("FD");
                break;
            case R.id.btnRecurringDeposit:
                openDeposit("RD");
                break;
            case R.id.btnCumulativeDeposit:
                openDeposit("CC");
                break;
            case R.id.btnSettings:
                startActivity(new Intent(this, Setngs_HomeActivity.class));
                break;
        }
    }

    private void openDeposit(String depositType) {
        Intent intent = new Intent(this, OpenFixedDeposit.class);
        intent.putExtra("deposit_type", depositType);
        startActivity(intent);
    }
}
