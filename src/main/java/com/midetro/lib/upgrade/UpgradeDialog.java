/*
 * Shows an upgrade prompt from a caller-chosen layout, with version text, a scrollable notice, up
 * to three buttons and a download progress display. The constructor looks up each view by id and
 * hides the buttons until a set…Button call reveals them. Several views are null-checked, so a
 * layout may omit them. Text and file size given through setMessage, setVersionInfo and
 * setFileSize are applied in onAttachedToWindow, so they belong before the dialog is shown.
 * updateDownloadProgress then moves the CommonInfoBar and the downloaded-size label.
 */
package com.midetro.lib.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midetro.lib.R;
import com.midetro.lib.utils.LibConstant;
import com.lidroid.xutils.util.LogUtils;

import java.text.DecimalFormat;

public class UpgradeDialog extends Dialog
{
    private Button mNegativeButton;

    private Button mPositiveButton;

    private TextView mDesc;

    private TextView mNewVersion;

    private TextView mLocalVersion;

    private String mTipText;

    /**
     * Bytes per megabyte, 1048576, the divisor for every MB figure shown.
     */
    private static int UNIT_FROM_BYTES_TO_MEGAS = 1024 * 1024;

    private TextView mDownloadedText;

    private TextView mTotalText;

    private CommonInfoBar mScrollBar;

    private long mUpgradeFileSize;

    private static final String TAG = UpgradeDialog.class.getSimpleName();

    private TextView mForceintro;

    private ImageView mIcon;

    private ScrollView mScroolView;

    private Button mExpandButton;

    public UpgradeDialog(Context context, int theme, int layoutResID)
    {
        super(context, theme);
        setContentView(layoutResID);

        mDesc = (TextView) findViewById(R.id.errordesc);
        // Field names and ids are crossed: mPositiveButton holds the upg_btn_negative view and
        // mNegativeButton holds the upg_btn_positive view.
        mPositiveButton = (Button) findViewById(R.id.upg_btn_negative);
        mNegativeButton = (Button) findViewById(R.id.upg_btn_positive);
        mExpandButton = (Button) findViewById(R.id.upg_btn_expand);
        mIcon = (ImageView) findViewById(R.id.icon);
        if (mPositiveButton != null)
        {
            mPositiveButton.setVisibility(View.GONE);
        }
        if (mNegativeButton != null)
        {
            mNegativeButton.setVisibility(View.GONE);
        }
        if (mExpandButton != null)
        {
            mExpandButton.setVisibility(View.GONE);
        }
        mLocalVersion = (TextView) findViewById(R.id.localversion);
        mNewVersion = (TextView) findViewById(R.id.newversion);
        mScrollBar = (CommonInfoBar) findViewById(R.id.scroll_bar);
        mDownloadedText = (TextView) findViewById(R.id.downloaded);
        mTotalText = (TextView) findViewById(R.id.total);
        mForceintro = (TextView) findViewById(R.id.forceintro);

        mScroolView = (ScrollView) findViewById(R.id.notice);

        setCanceledOnTouchOutside(false);
    }

    public void setIcon(int resid)
    {
        mIcon.setImageResource(resid);
    }

    /**
     * 设置强制升级的标志位
     * 
     * @param flag
     *            2 强制更新
     */
    public void setForceFlag(int flag)
    {
        if (flag == AppUpgrade.UpgradeFlag.FORCE)
        {
            mForceintro.setVisibility(View.VISIBLE);
        }
        else
        {
            mForceintro.setVisibility(View.GONE);
        }
    }

    private String getDouble(double value)
    {
        // Pattern 0.00 gives two decimals and at least one integer digit, so 0.5 becomes 0.50.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }

    @Override
    public void onAttachedToWindow()
    {
        // mTipText is applied here rather than in the setters, so whichever of setMessage or
        // setVersionInfo ran last before attaching decides the text shown.
        mDesc.setText(mTipText);
        if (mDownloadedText != null)
        {
            if (LibConstant.DEBUG)
            {
                LogUtils.i("Downloaded package size(MB): "
                        + getDouble((double) mUpgradeFileSize
                                / (UNIT_FROM_BYTES_TO_MEGAS)));
            }
            // Resets the label and bar to zero, with mUpgradeFileSize as the bar total, so
            // setFileSize must be called before the dialog is shown.
            updateDownloadProgress(0);
        }
        if (mTotalText != null)
        {
            // A size of 5242880 bytes gives 5242880 / 1048576 = 5, shown as " / 5.00M".
            mTotalText.setText(" / "
                    + getDouble((double) mUpgradeFileSize
                            / (UNIT_FROM_BYTES_TO_MEGAS)) + "M");
        }
        if (mPositiveButton != null)
        {
            // Initial focus goes to the upg_btn_negative view held in this field.
            mPositiveButton.requestFocus();
        }
        if (mScroolView != null)
        {
            // With the notice unfocusable, it is scrolled only by the key listener set below.
            mScroolView.setFocusable(false);
            mScroolView.setFocusableInTouchMode(false);
            mScroolView.setSelected(false);
        }

        setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                // Moves the notice 50 pixels per up or down press; returning false lets every key
                // continue to the dialog's normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        if (mScroolView != null)
                        {
                            mScroolView.scrollBy(0, -50);
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        if (mScroolView != null)
                        {
                            mScroolView.scrollBy(0, 50);
                        }
                    }
                }
                return false;
            }
        });

        super.onAttachedToWindow();
    }

    public void updateDownloadProgress(long downloadedSize)
    {
        long downloaded = 0;
        // Negative sizes are clamped to 0 before the label and the bar use them.
        if (downloadedSize < 0)
        {
            downloaded = 0;
        }
        else
        {
            downloaded = downloadedSize;
        }
        mDownloadedText.setText(getDouble((double) downloaded
                / (UNIT_FROM_BYTES_TO_MEGAS))
                + "M");
        mScrollBar.total = mUpgradeFileSize;
        mScrollBar.curnum = downloaded;
        // postInvalidate schedules the redraw on the UI thread, so the bar repaints with the new
        // total and curnum.
        mScrollBar.postInvalidate();
    }

    public void setMessage(String tipText)
    {
        mTipText = tipText;
    }

    public void setVersionInfo(String localVersion, String newVersion,
            String info)
    {
        mLocalVersion.setText(localVersion);
        // A null newVersion leaves the previous text in place, and info replaces any message given
        // to setMessage.
        if (mNewVersion != null && newVersion != null)
        {
            mNewVersion.setText(newVersion);
        }
        mTipText = info;
    }

    public void setNegativeButton(String negativeButton,
            View.OnClickListener listener)
    {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(negativeButton);
        mNegativeButton.setOnClickListener(listener);
    }

    public void setPositiveButton(String positiveButtonText,
            View.OnClickListener listener)
    {
        if (mPositiveButton != null)
        {
            mPositiveButton.setVisibility(View.VISIBLE);
            mPositiveButton.setText(positiveButtonText);
            mPositiveButton.setOnClickListener(listener);
        }
    }

    public void setExpandButton(String expandButtonText,
            View.OnClickListener listener)
    {
        if (mExpandButton != null)
        {
            mExpandButton.setVisibility(View.VISIBLE);
            mExpandButton.setText(expandButtonText);
            mExpandButton.setOnClickListener(listener);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                // Back fires the listener set through setNegativeButton on the upg_btn_positive
                // view, and the event still passes on to super afterwards.
                mNegativeButton.performClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setProgressBar(int visible)
    {
        // The icon is hidden whatever the argument is; visible is a View visibility constant such
        // as View.VISIBLE or View.GONE.
        mIcon.setVisibility(View.INVISIBLE);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.checkSpaceProgressBar);
        progressBar.setVisibility(visible);
    }

    /**
     * 设置文件大小
     * 
     * @param size
     *            升级文件大小
     */
    public void setFileSize(long size)
    {
        mUpgradeFileSize = size;
    }
}
