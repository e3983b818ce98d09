/*
 * Hosts the projection-control fragment inside a lazily inflated player layer: show() displays the
 * layer and then adds a PlayerProjCtrlFragment2 into its container, while hide() removes that
 * fragment again. The owning presenter is reached through the DlnaPanelListener set by
 * setPresenter or setListener. Volume and definition-popup requests go to the fragment and popup
 * only while they exist, and are dropped otherwise.
 */
package com.youku.player2.plugin.dlna;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;
import com.yunos.tvhelper.ui.bridge.UiBridgeDef;
import com.yunos.tvhelper.ui.bridge.definition.ProjDefinitionsPopup;
import com.yunos.tvhelper.ui.bridge.playerprojctrl.PlayerProjCtrlFragment2;

public class DlnaControlPanel extends LazyInflatedView implements DlnaPanelPresenter {

    private PlayerContext playerContext;
    private FragmentActivity activity;
    private DlnaPanelListener listener;

    private PlayerProjCtrlFragment2 projFragment;

    private ProjDefinitionsPopup definitionsPopup;

    /**
     * Created once per panel and handed to each fragment this panel creates, so the fragment's
     * plugin callbacks reach this panel.
     */
    private UiBridgeDef.IPlayerProjPlugin2 pluginListener = new PlayerProjPluginListener(this);

    private UiBridgeDef.IProjDefinitionsPickerListener definitionsListener = new DefinitionsPickerListener(this);

    public DlnaControlPanel(PlayerContext playerContext,
                            ILMLayerManager<ViewGroup> layerManager, String layerTag) {
        super(playerContext.getActivity(), layerManager, layerTag, R.layout.dlna_control_panel_container);
        // The activity is cast to FragmentActivity, so the player must run in one; otherwise the
        // constructor throws ClassCastException.
        activity = (FragmentActivity) playerContext.getActivity();
        this.playerContext = playerContext;
    }

    @Override
    public void setPresenter(BasePresenter basePresenter) {
        // The presenter must implement DlnaPanelListener, or this cast throws.
        setListener((DlnaPanelListener) basePresenter);
    }

    public void setListener(DlnaPanelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onInflate(View inflatedView) {
        initViews(inflatedView);
    }

    private void initViews(View view) {
    }

    @Override public void show() {
        super.show();
        updateProjFragment(true);
    }

    @Override
    public void hide() {
        // The base hide runs only once the layer has been inflated, but the fragment is removed
        // below either way.
        if (isInflated) {
            super.hide();
        }
        updateProjFragment(false);
    }

    private void updateProjFragment(boolean present) {
        // Both transactions are skipped when the activity is finishing or, on API 17 and above
        // where isDestroyed exists, destroyed; the fragment field is then left as it was.
        if (activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        if (present) {
            // A non-null field means a fragment is already attached, so repeated show calls add it
            // only once.
            if (projFragment == null) {
                projFragment = PlayerProjCtrlFragment2.create(false);
                projFragment.setPlugin(pluginListener);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.dlna_control_panel_container, projFragment).commit();
            }
        } else {
            if (projFragment != null) {
                if (projFragment.stat().haveView()) {
                    // Hiding the fragment's view first makes it vanish at once, since commit()
                    // applies the removal asynchronously.
                    projFragment.view().setVisibility(View.GONE);
                }

                activity.getSupportFragmentManager().beginTransaction().remove(projFragment).commit();
                projFragment = null;
                // Clearing the popup reference makes dismissDefinitions a no-op after removal.
                definitionsPopup = null;
            }
        }
    }

    public void volumeUp() {
        // Volume requests are ignored while no fragment is attached.
        if (projFragment != null) {
            projFragment.volumeUp(true);
        }
    }

    public void volumeDown() {
        if (projFragment != null) {
            projFragment.volumeDown(true);

        }
    }

    public void dismissDefinitions(){
        if(definitionsPopup != null){
            definitionsPopup.dismissIf();
        }
    }
}
