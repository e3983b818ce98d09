/*
 * Row view for one DLNA device in a popup list, laid out horizontally and centered. It takes its
 * TextView and ImageView from the first and second children after inflation, so the layout must
 * list them in that order. onMeasure caps the name width so the optional label image still fits.
 * setDev fills in the name, the selection state and the label from the device and the current
 * projection state.
 */
package com.youku.player2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.core.R;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.bridge.UiBridgeDef;
import com.yunos.tvhelper.ui.bridge.devs.DevsSort;
import com.yunos.tvhelper.utils.cfg.AppCfgs;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import java.util.LinkedList;
import java.util.List;

public class DlnaPopupItemView extends LinearLayout {
    private String getLogTag() {
        return LogEx.tag(this);
    }

    public DlnaPopupItemView(Context context) {
        super(context);
        initLayout();
    }

    public DlnaPopupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public DlnaPopupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    private boolean inflated;
    private TextView nameText;
    private ImageView labelImage;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The flag keeps only the children captured on the first call.
        if (!inflated) {
            inflated = true;
            nameText = (TextView) getChildAt(0);
            labelImage = (ImageView) getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean success = false;

        // do/while(false) lets each failed check break out to a single warning, while
        // super.onMeasure below still runs with the previous width cap left in place.
        do {
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
                break;

            final int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width <= 0)
                break;

            if (labelImage.getVisibility() == VISIBLE) {
                // The label is measured unconstrained so its natural width can be subtracted. If
                // its params are not MarginLayoutParams the cast throws, and if they are null the
                // cap is skipped.
                labelImage.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

                final MarginLayoutParams mlParams = MarginLayoutParams.class.cast(
                        labelImage.getLayoutParams());
                if (mlParams == null)
                    break;

                // Example: an exact width of 600, padding of 10 and 10, and a label 80 wide with a
                // left margin of 8 give a name max width of 492.
                nameText.setMaxWidth(width - getPaddingLeft() - getPaddingRight() -
                        labelImage.getMeasuredWidth() - mlParams.leftMargin);
            } else {
                nameText.setMaxWidth(width - getPaddingLeft() - getPaddingRight());
            }

            success = true;
        } while (false);

        if (!success) {
            LogEx.w(getLogTag(), "invalid width spec: " + MeasureSpec.toString(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDev(Client dev) {
        String name;
        boolean singleLineEllipsizeEnd;

        // In dev mode the name becomes name|manufacturer|model|source|bucket, plus the branding
        // text when it is a valid string, and it may wrap instead of being kept to a single line.
        if (AppCfgs.getInst().isDevMode()) {
            final String brandingDesc = DlnaApiBu.api().branding().getBrandingDesc(dev);

            final List<String> items = new LinkedList<String>();
            items.add(dev.getName());
            items.add(dev.getManufacturer());
            items.add(dev.getModel());
            items.add(dev.getDevFrom());
            items.add(String.valueOf(dev.getBucket()));

            if (StrUtil.isValidStr(brandingDesc)) {
                items.add(brandingDesc);
            }

            name = TextUtils.join("|", items);
            singleLineEllipsizeEnd = false;
        } else {
            name = dev.getName();
            singleLineEllipsizeEnd = true;
        }

        // Availability means the device is in the current device list, checked with Client.equals.
        // An unavailable device's name is wrapped by the not-available format string.
        final boolean available = DlnaApiBu.api().devs().devs().contains(dev);
        if (!available) {
            name = LegoApp.ctx().getString(R.string.dlna_devs_not_available, name);
        }

        nameText.setText(name);
        nameText.setSingleLine(singleLineEllipsizeEnd);

        // While a projection is in any state other than idle, the row is selected only if this
        // device equals the device of the current projection request.
        if (DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE) {
            nameText.setSelected(dev.equals(DlnaApiBu.api().proj().req().mDev));
        } else {
            nameText.setSelected(false);
        }

        // Unavailable devices never get a label. A visible label shows the new, recommend or used
        // drawable.
        final UiBridgeDef.DlnaDevLabel devLabel = available ? DevsSort.getInst().getDevLabel(dev) : UiBridgeDef.DlnaDevLabel.NONE;
        if (devLabel != UiBridgeDef.DlnaDevLabel.NONE) {
            if (devLabel == UiBridgeDef.DlnaDevLabel.NEW)
                labelImage.setImageResource(R.drawable.dlna_dev_lable_new);
            else if (devLabel == UiBridgeDef.DlnaDevLabel.RECOMMEND)
                labelImage.setImageResource(R.drawable.dlna_dev_lable_recommend);
            else if (devLabel == UiBridgeDef.DlnaDevLabel.USED)
                labelImage.setImageResource(R.drawable.dlna_dev_lable_used);

            labelImage.setVisibility(VISIBLE);
        } else {
            labelImage.setVisibility(GONE);
        }
    }
}
