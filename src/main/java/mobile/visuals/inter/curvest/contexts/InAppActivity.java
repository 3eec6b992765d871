/*
 * Grants the paid state. When the billing library reports a purchase of InappHandler.SKU in the
 * PURCHASED state, or a purchase is simulated, it stores PREFERENCE_PAID as true and sets
 * MainMenuActivity.paid. It then opens MainMenuActivity. Both paths return at once if the app is
 * already paid, so later updates neither rewrite preferences nor relaunch the menu.
 */
package mobile.visuals.inter.curvest.contexts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.biswagames.libiap.billing.InappHandler;
import com.biswagames.libiap.billing.PurchaseListener;

import java.util.List;

import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;

public class InAppActivity extends AppCompatActivity implements PurchaseListener, IBaseActivity {

    InappHandler inappHandler;

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases)
    {
        if(MainMenuActivity.paid) return;
        //New purchase
        for (Purchase purchase : purchases) {
            // Only a purchase that matches the app's SKU and is fully PURCHASED counts; pending or
            // other purchases are ignored.
            if(purchase.getSku().equals(InappHandler.SKU)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                //PAID
                final SharedPreferences preferences = this.getSharedPreferences(SettingsHandlerSW.PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("PREFERENCE_PAID", true);
                // apply writes to disk asynchronously, so the static paid flag is set right away
                // for code running in this process.
                editor.apply();
                MainMenuActivity.paid = true;
                Intent intent = new Intent(this, MainMenuActivity.class);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void simulatePurchase() {
        // Has the same effect as a real purchase, but needs no Purchase object.
        if(MainMenuActivity.paid) return;
        //PAID
        final SharedPreferences preferences = this.getSharedPreferences(SettingsHandlerSW.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PREFERENCE_PAID", true);
        editor.apply();
        MainMenuActivity.paid = true;
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
