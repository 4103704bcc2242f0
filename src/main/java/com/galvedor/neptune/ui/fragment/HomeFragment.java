/*
 * Home screen for the signed-in account. When the view is created, it fetches the account behind
 * the shared blocking spinner. On a 200 response it stores the account in preferences and, at most
 * once an hour, opens a payment-details alert. It then fills in name, email, country, a warning
 * line, the currency icon and the balance. A saved polling event is replayed when the view is
 * created, and event-bus events either fetch the account again or update the polling progress
 * line. Network callbacks touch the UI only while the activity exists and is not finishing.
 */
package com.galvedor.neptune.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.helpshift.util.HelpshiftContext;
import com.galvedor.neptune.R;
import com.galvedor.neptune.enums.AlertType;
import com.galvedor.neptune.helper.FragmentHelper;
import com.galvedor.neptune.helper.VersionHelper;
import com.galvedor.neptune.model.Account;
import com.galvedor.neptune.model.event.PollingEvent;
import com.galvedor.neptune.model.event.RefreshBalanceEvent;
import com.galvedor.neptune.network.ResponseProcessor;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.network.SimpleCallback;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.activity.AlertActivity;
import com.galvedor.neptune.ui.dialog.CircleProgressDialog;
import com.galvedor.neptune.utils.DialogUtils;
import com.galvedor.neptune.utils.NetworkUtils;
import com.galvedor.neptune.utils.ToastUtils;
import com.galvedor.neptune.utils.UIUtils;

import java.math.BigDecimal;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class HomeFragment extends BaseEventBusFragment {

    private final static String TAG = HomeFragment.class.getSimpleName();
    //managers
    private final Preferences preferences = Preferences.getInstance();
    /**
     * Used only to hide the last fragment when this one becomes hidden.
     */
    private FragmentHelper fragmentHelper = new FragmentHelper();
    //views
    private ViewGroup view;
    @BindView(R.id.imgBackground)
    ImageView imgBackground;
    @BindView(R.id.photoImageView)
    ImageView photoImageView;
    @BindView(R.id.currencyImageView)
    ImageView currencyImageView;
    @BindView(R.id.currentBalance)
    TextView currentBalance;
    @BindView(R.id.nameTextView)
    TextView name;
    @BindView(R.id.emailTextView)
    TextView email;
    @BindView(R.id.countryTextView)
    TextView country;
    @BindView(R.id.warningTextView)
    TextView warningTextView;
    @BindView(R.id.balanceInTextView)
    TextView balanceInTextView;
    @BindView(R.id.pollingProgressLayout)
    LinearLayout pollingProgressLayout;
    @BindView(R.id.progressTextView)
    TextView progressTextView;


    /**
     * Last account the server returned; null until the first 200 response.
     */
    private Account account;
    private RestApiWrapper restApi = RestApiWrapper.getInstance();

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_home, null);
        // Binding has to come before the polling replay below, which writes to bound views
        // straight away.
        ButterKnife.bind(this, view);
        getProfile();
        // Replays the saved polling state, so progress shows even when the event was posted before
        // this view existed.
        PollingEvent pollingEvent = Preferences.getInstance().getPollingEvent();
        if (pollingEvent != null) {
            showPollingProgress(pollingEvent);
        }
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            fragmentHelper.hideLastFragment(getActivity());
        }
    }

    /**
     * Offline, it shows the no-internet dialog and sends no request, so no spinner appears.
     */
    public void getProfile() {
        if (NetworkUtils.isOnline(getActivity())) {
            CircleProgressDialog.showProgressBar(getActivity());
            restApi.getAccount(new SimpleCallback<Account>() {


                @Override
                public void onSuccess(Response<Account> response) {
                    // If the activity is gone or finishing, nothing here runs, and that includes
                    // hiding the spinner.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Only status 200 counts as success; any other code, e.g. 401, hides the
                        // spinner and shows an error toast built from the response.
                        if (response.code() == 200) {
                            CircleProgressDialog.hideProgressBar();
                            account = response.body();

                            preferences.setCurrentAccount(account);
                            long now = System.currentTimeMillis();
                            // The hourly limit is 1000*60*60 = 3,600,000 ms. A prompt 1,800,000 ms
                            // ago is too recent, so nothing opens; at 3,600,000 ms or more the
                            // alert opens. The time is stored first, so the next fetch waits
                            // another hour.
                            if (account.isPaymentInfoUpdateRequired() && (now - preferences.getLastPaymentDetailsPromptTime()) >= 1000 * 60 * 60) {
                                preferences.setLastPaymentDetailsPromptTime(now);
                                Intent intent = AlertActivity.getActivityIntent(HelpshiftContext.getApplicationContext(), AlertType.PAYMENT_INFO_UPDATE_REQUIRED);
                                startActivity(intent);
                            }

                            // Runs only after the account has been stored, so the preferences
                            // already hold the account being shown.
                            updateData(account);
                        } else {
                            CircleProgressDialog.hideProgressBar();
                            ResponseProcessor.showToastWithError(getActivity(), response);
                        }
                    }
                }

                @Override
                public void onException(Throwable t) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        CircleProgressDialog.hideProgressBar();
                        ToastUtils.showSimpleToast(getActivity(), R.string.error_generic);
                    }
                }
            });
        } else {
            DialogUtils.showBadOrNoInternetDialog(getActivity());
        }
    }

    /**
     * Photo is always hidden. The email comes from the last saved email rather than from the
     * account.
     */
    private void updateData(Account account) {
        //photo is hidden
        photoImageView.setVisibility(View.GONE);

        name.setText(account.getName());
        email.setText(Preferences.getInstance().getLastEmail());
        country.setText(account.getCountryName());
        // The community warning takes precedence. The update warning shows only when the in-app
        // update prompt is off and the version check on the stored configuration says this is not
        // the latest.
        if(account.getIsNotTaggedToCommunity()){
            warningTextView.setVisibility(View.VISIBLE);
            warningTextView.setText(R.string.warning_not_tagged);
        }else {
            if (!preferences.getUseAppUpdatePrompt() && !VersionHelper.isLastVersion(preferences.getConfiguration())) {
                warningTextView.setVisibility(View.VISIBLE);
                warningTextView.setText(R.string.warning_play_store_update_required);
            } else {
                // Clears the text as well as hiding it, so an earlier warning does not reappear if
                // the view is shown later.
                warningTextView.setText("");
                warningTextView.setVisibility(View.GONE);
            }
        }

        // Any currency sign containing CNY or HKD gets the HKD icon; e.g. "HKD" or "CNY" selects
        // ic_balance_hkd and "USD" selects ic_balance_usd. The sign must be non-null.
        boolean isHkd = account.getCurrencySign().contains("CNY") || account.getCurrencySign().contains("HKD");

        currencyImageView.setImageResource(isHkd ? R.drawable.ic_balance_hkd : R.drawable.ic_balance_usd);
        balanceInTextView.setText(getString(R.string.balance_in_hkd, account.getCurrencySign()));
        // Passes 2 and BigDecimal.ROUND_DOWN, the mode that drops extra digits toward zero instead
        // of rounding half up.
        currentBalance.setText(UIUtils.getBalanceOrPrice(account.getBalance(), 2, BigDecimal.ROUND_DOWN));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(RefreshBalanceEvent event) {
        if (!getActivity().isFinishing()) {
            getProfile();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(PollingEvent event) {
        showPollingProgress(event);
    }

    /**
     * An active event shows its progress with a percent sign, e.g. 45 becomes "45%"; an inactive
     * one hides the whole layout.
     */
    private void showPollingProgress(PollingEvent event) {
        if (event.isActive()) {
            pollingProgressLayout.setVisibility(View.VISIBLE);
            progressTextView.setText(event.getProgress() + "%");
        } else {
            pollingProgressLayout.setVisibility(View.GONE);
        }
    }
}
