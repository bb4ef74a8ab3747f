/*
 * Shows the phone-and-password login screen, animates its logo and content, and starts the
 * register and forgot-password screens. onCreate creates MxAccountClient before loadProductList,
 * which calls it at once. The product list arrives asynchronously, and only a non-empty list
 * reveals the bottom menu. Clicks pass through ClickThrottle. Login checks both fields, calls
 * MxAccountClient.login and, on success, returns the token, account id and phone flag with result
 * code 1003. onActivityResult handles what the child screens send back: it passes a 1004 result up
 * by finishing with 1004, or clears the password after a reset.
 */
package com.nornedex.infomation.account.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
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
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.ClickThrottle;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.AllowedProduct;
import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.utils.ScreenUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;
import java.util.List;

public class LoginActivity extends AccountBaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private MxEditTextPassword passwordInput;
    private MxEditTextAccount phoneInput;
    private TextView loginButton;
    private GridView productGrid;
    private TextView registerView;
    private TextView forgetPwdView;
    private LinearLayout bottomMenu;
    private LinearLayout contentLayout;
    private ImageView logoView;
    private LinearLayout tipsLayout;

    /**
     * Filled by onProductsLoaded once the product request returns a non-empty list.
     */
    private ProductAdapter productAdapter;

    private MxAccountClient accountClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_login);
        accountClient = new MxAccountClient(this);
        initViews();
        loadProductList();
    }

    private void initViews() {
        setStatusBar();
        titleBar = findViewById(R.id.title_bar);
        passwordInput = findViewById(R.id.account_password);
        phoneInput = findViewById(R.id.account_phone);
        loginButton = findViewById(R.id.btn_login);
        registerView = findViewById(R.id.tv_register);
        forgetPwdView = findViewById(R.id.tv_forget_pwd);
        contentLayout = findViewById(R.id.ll_content);
        bottomMenu = findViewById(R.id.ll_botton_menu);
        tipsLayout = findViewById(R.id.ll_tips);
        logoView = findViewById(R.id.iv_logo);

        productGrid = findViewById(R.id.grid_product_list);
        productAdapter = new ProductAdapter(this);
        productGrid.setAdapter(productAdapter);

        // Runs after the logo and content views have been looked up, because it resizes the logo
        // and moves the content layout.
        animateLogo();

        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);

        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                LoginActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });


    }

    /**
     * On failure, only a toast is shown. The bottom menu and tips then keep whatever visibility
     * the layout gives them, and a null or empty list leaves them the same way.
     */
    private void loadProductList() {
        accountClient.getProductList(new AccountListener<List<AllowedProduct>>() {
            @Override
            public void onSuccess(List<AllowedProduct> result) {
                onProductsLoaded(result);
            }

            @Override
            public void onFail(String result) {
                Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
            }

            public void onProductsLoaded(List<AllowedProduct> products) {
                // Only a non-empty list makes the menu and tips visible. The menu then fades from
                // alpha 0 to 1 over 600 ms.
                if (products != null && products.size() > 0) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    tipsLayout.setVisibility(View.VISIBLE);
                    productAdapter.setProducts(products);
                    fadeInBottomMenu();
                }
            }
        });
    }

    private void fadeInBottomMenu() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(bottomMenu, "alpha", 0f, 1f);
        alphaAnim.setDuration(600);
        alphaAnim.start();
    }

    private void animateLogo() {
        // Measuring with UNSPECIFIED specs gives the logo's natural size before layout has run, so
        // its aspect ratio is known here in onCreate.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        logoView.measure(w, h);

        int height = logoView.getMeasuredHeight();
        int width = logoView.getMeasuredWidth();
        // The logo width is set to 60% of the screen width, and the height is scaled by the same
        // ratio. Example: a natural size of 200x100 on a 1080-wide screen gives width 648 and
        // height 100*648/200 = 324.
        int ios_width = (int) (ScreenUtils.getScreenWidth(this) * 0.6);
        int ios_height = (int) (height * ios_width * 1.0 / width);//等比例缩放

        ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
        layoutParams.width = ios_width;
        layoutParams.height = ios_height;
        logoView.setLayoutParams(layoutParams);

        // Both axes shrink to 70% over 500 ms. With a logo height of 324, the content moves by 324
        // * -0.3 = -97.2 px in the same set.
        float scaleStart = 1f;
        float scaleEnd = 0.7f;
        ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(logoView, "scaleX", scaleStart, scaleEnd);
        ObjectAnimator yScaleAnim = ObjectAnimator.ofFloat(logoView, "scaleY", scaleStart, scaleEnd);
        // 内容区上移，补上 logo 缩放导致的高度缩短量
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, ios_height * -0.3f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xScaleAnim).with(yScaleAnim).with(translateAnim);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    @Override
    public void onClick(View view) {
        // A click that ClickThrottle rejects is dropped before any field is read or any screen is
        // started; this covers all three buttons.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                trackRegisterClick("register_instand");
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                // onActivityResult reacts to RegisterActivity by result code, not by this request
                // code.
                startActivityForResult(registerIntent, 1004);
                break;
            case R.id.tv_forget_pwd:
                MxStatisticsAgent.onEvent("ForgetPW_Click_PPC_YZY");
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                // ForgetPasswordActivity finishes with result code 1006 after a successful reset,
                // which onActivityResult uses to clear the password.
                startActivityForResult(intent, 1006);
                break;
        }

    }

    /**
     * Login only checks that both fields are non-empty, with no length or format rule. Each
     * failure shows a toast, shakes the field and returns.
     */
    private void login() {
        String phone = phoneInput.getText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this,
                    getResources().getString(R.string.mx_account_hint_name), Toast.LENGTH_SHORT).show();
            phoneInput.shake();
            return;
        }

        String password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this,
                    getResources().getString(R.string.mx_account_hint_password), Toast.LENGTH_SHORT).show();
            passwordInput.shake();
            return;
        }

        // 手机号登陆
        MxAccount account = new MxAccount();
        account.phone = phone;
        account.password = password;

        // On failure, the message from the client is shown after a fixed prefix.
        accountClient.login(account, OperateType.LOGIN_JALMELIO_ACCOUNT,
                new AccountListener<MxAccount>() {
                    @Override
                    public void onSuccess(MxAccount result) {
                        handleLoginSuccess(result);
                    }

                    @Override
                    public void onFail(String message) {
                        Toast.makeText(LoginActivity.this, "手机号登录失败 " + message, Toast.LENGTH_SHORT).show();
                    }

                    // A plain method of the anonymous listener, called only from onSuccess. It
                    // hands token, account_id and has_phone extras to the caller under result code
                    // 1003, then closes the screen.
                    public void handleLoginSuccess(MxAccount account) {
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("token", account.token);
                        intent.putExtra("account_id", account.account_id);
                        intent.putExtra("has_phone", account.has_phonenum);
                        setResult(1003, intent);
                        LoginActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so any child that finishes with 1004 makes this screen
        // finish with 1004 too, passing that result to its own caller. A 1006 result clears the
        // old password. Other codes, including a cancel, change nothing.
        switch (resultCode) {
            case 1004:
                setResult(1004);
                finish();
                break;
            case 1006://重置密码
                passwordInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * The register click event carries a single "from" entry.
     */
    private void trackRegisterClick(String from) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("from", from);
        MxStatisticsAgent.onEvent("Register_Click_PPC_YZY", map);
    }

}
