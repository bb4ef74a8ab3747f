/*
 * Runs the phone registration screen. At start it requests the allowed product list to fill a grid
 * in a bottom menu, and it sizes and animates the logo. Registration validates phone, verification
 * code and password locally, then calls the account client. On success it stores the token and
 * opens PerfectInfoActivity for a result. When that screen returns result 1005, this one finishes
 * with result 1004.
 */
package com.nornedex.infomation.account.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.product.ProductAdapter;
import com.nornedex.infomation.account.view.MxEditTextAccount;
import com.nornedex.infomation.account.view.MxEditTextPassword;
import com.nornedex.infomation.account.view.MxEditTextVerifyCode;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.webview.WebViewActivity;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.AllowedProduct;
import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.utils.ScreenUtils;

import java.util.Date;
import java.util.List;

public class RegisterActivity extends AccountBaseActivity implements View.OnClickListener {
    private TextView registerButton;
    private MxEditTextPassword passwordEdit;
    private MxEditTextAccount phoneEdit;
    private MxEditTextVerifyCode verifyCodeEdit;
    private TitleBar titleBar;
    private LinearLayout contentLayout;
    private TextView agreementText;
    private TextView policyText;
    private ImageView logoView;
    private GridView productGrid;
    private ProductAdapter productAdapter;
    private LinearLayout bottomMenu;
    private LinearLayout tipsLayout;
    private Context context;
    /**
     * Created in onCreate before the product list is requested, and used for both the product list
     * and registration.
     */
    private MxAccountClient accountClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_register);
        context = this;
        accountClient = new MxAccountClient(this);
        // initViews must run first, because the product callback touches the grid adapter and menu
        // views it binds.
        initViews();
        loadProducts();
    }

    private void initViews() {
        setStatusBar();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        registerButton = (TextView) findViewById(R.id.btn_register);
        passwordEdit = (MxEditTextPassword) findViewById(R.id.account_password);
        phoneEdit = (MxEditTextAccount) findViewById(R.id.account_phone);
        verifyCodeEdit = (MxEditTextVerifyCode) findViewById(R.id.account_verify_code);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        policyText = (TextView) findViewById(R.id.tv_policy);
        bottomMenu = (LinearLayout) findViewById(R.id.ll_botton_menu);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        productGrid = (GridView) findViewById(R.id.grid_product_list);

        // Restricts the phone field to digits, with at most 11 characters.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setMaxLength(11);

        registerButton.setOnClickListener(this);
        // Links the verification code field to the phone field it works with.
        verifyCodeEdit.setAccountEdit(phoneEdit);

        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        agreementText.setOnClickListener(this);
        policyText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        verifyCodeEdit.setAccountEdit(phoneEdit);
        productAdapter = new ProductAdapter(context);
        productGrid.setAdapter(productAdapter);
        animateLogo();
    }

    private void loadProducts() {
        accountClient.getProductList(new AccountListener() {
            @Override
            public void onSuccess(Object success) {
                // The success value is cast to a list of AllowedProduct with no check.
                onProductsLoaded((List<AllowedProduct>) success);
            }

            public void onProductsLoaded(List<AllowedProduct> products) {
                // The menu and tips are made visible only for a non-empty list. A null or empty
                // list, or a failure, leaves them as the layout defines them.
                if (products != null && products.size() > 0) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    tipsLayout.setVisibility(View.VISIBLE);
                    productAdapter.setProducts(products);
                    showBottomMenu();
                }
            }

            @Override
            public void onFail(String fail) {
                Toast.makeText(context, fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showBottomMenu() {
        // Fades the bottom menu in from fully transparent to opaque over 600 ms.
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(bottomMenu, "alpha", 0, 1);
        showAnim.setDuration(600);
        showAnim.start();
    }

    /**
     * Resizes the logo to 60% of the screen width while keeping its aspect ratio, then shrinks it
     * and lifts the content block in one 500 ms animation.
     */
    private void animateLogo() {
        // An UNSPECIFIED measure spec lets the logo report its natural size before any layout pass
        // has run.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        logoView.measure(width, height);
        int measuredHeight = logoView.getMeasuredHeight();
        int measuredWidth = logoView.getMeasuredWidth();
        int newWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.6);
        // The height scales with the width to preserve the aspect ratio. For example, on a 1080 px
        // wide screen the width is 648. A logo measured at 200x100 then gets height 648*100/200 =
        // 324.
        int newHeight = (int) (newWidth * 1.0 * measuredHeight / measuredWidth);
        ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        logoView.setLayoutParams(layoutParams);

        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(logoView, "scaleX", 1, 0.7f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(logoView, "scaleY", 1, 0.7f);
        // The content moves up by 30% of the new logo height, matching the 0.7 scale. With the 324
        // px example it moves by -97.2 px.
        ObjectAnimator move = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, newHeight * -0.3f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(shrinkX).with(shrinkY).with(move);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        // Clicks that the throttle rejects are ignored for every button.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        // The intent is built before the switch but is used only by the agreement and policy
        // cases, which open a web page with a title.
        Intent intent = new Intent(this, WebViewActivity.class);
        switch (v.getId()) {
            case R.id.btn_register:
                doRegister();
                break;

            case R.id.tv_agreement:
                intent.putExtra("title", "账号协议");
                intent.putExtra("url", "https://contents.example/h5/accounts.php?do=Misc.Tpl&file=policy%5Caccount");
                startActivity(intent);
                break;

            case R.id.tv_policy:
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://contents.example/h5/accounts.php?do=Misc.Tpl&file=policy%5Clauncher");
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks the fields in order phone, code, password. The first failure shows a message and
     * stops, and only empty fields shake.
     */
    private void doRegister() {
        String phone = phoneEdit.getText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.mx_account_hint_phone), Toast.LENGTH_SHORT).show();
            phoneEdit.shake();
            return;
        }

        String verifyCode = verifyCodeEdit.getText();
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT).show();
            verifyCodeEdit.shake();
            return;
        }

        String password = passwordEdit.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_hint_password), Toast.LENGTH_SHORT).show();
            passwordEdit.shake();
            return;
        } else if (password.length() < 8) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_short), Toast.LENGTH_SHORT).show();
            return;
        } else if (password.length() > 20) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_long), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();

        // final so the anonymous listener below can capture it.
        final MxAccount account = new MxAccount();
        account.phone = phone;
        account.verifyCode = verifyCode;
        account.password = password;

        accountClient.register(account, new AccountListener() {
            @Override
            public void onSuccess(Object success) {
                // The success value is cast to MxAccount with no check.
                onRegistered((MxAccount) success);
            }

            public void onRegistered(MxAccount account) {
                cancelLoading();
                // Stores the new token and records the current day of the month in preferences
                // before moving on to profile completion.
                AuthManager.getInstance().saveUserToken(account.token);
                AppPreferences.getDefaultInstance().setUpdateTokenToday(new Date().getDate());
                Intent intent = new Intent(context, PerfectInfoActivity.class);
                intent.putExtra("account_id", account.account_id);
                // Request code 1005 starts the profile screen. The result handler below checks the
                // result code, not this request code.
                startActivityForResult(intent, 1005);
                Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String fail) {
                cancelLoading();
                Toast.makeText(context, "注册失败 " + fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PerfectInfoActivity returns 1005 from every exit, so this screen then closes with 1004
        // for its own caller.
        if (resultCode == 1005) {
            setResult(1004);
            finish();
        }
    }

}
