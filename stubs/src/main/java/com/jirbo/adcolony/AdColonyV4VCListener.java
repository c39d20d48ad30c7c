// Stand-in for the AdColony SDK, not its code: told when a V4VC ad rewards the user.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
