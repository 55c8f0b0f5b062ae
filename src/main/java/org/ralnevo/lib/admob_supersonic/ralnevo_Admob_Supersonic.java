package org.ralnevo.lib.admob_supersonic;

import com.ironsource.mediationsdk.IronSource;

import org.ralnevo.lib.admob.IAdmobAdapter;
import org.ralnevo.lib.core.ralnevo;

/**
 * Only pause, resume and consent reach IronSource. The other callbacks are left empty.
 */
public class ralnevo_Admob_Supersonic implements IAdmobAdapter {


    @Override
    public final void onStart() {
    }

    @Override
    public final void onPause() {
        /*
        Hack for IronSource: forward the pause only once after the flag was set
        */
        if(ralnevo.hack_IronSourceFirstRun)
        {
            IronSource.onPause(ralnevo.getActivity());
            // Pause and resume share one flag, so only the first of them after ralnevo sets it
            // reaches IronSource. The one after that is dropped.
            ralnevo.hack_IronSourceFirstRun = false;
        }
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onResume() {

        /*
        Hack for IronSource: forward the resume only once after the flag was set
        */
        if(ralnevo.hack_IronSourceFirstRun)
        {
            IronSource.onResume(ralnevo.getActivity());
            ralnevo.hack_IronSourceFirstRun = false;
        }
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void setConsent(boolean hasUserConsent) {
        IronSource.setConsent(hasUserConsent);
    }

    @Override
    public final void onBackPressed() {
    }
}
