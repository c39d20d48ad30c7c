// Stand-in for the AdColony SDK, not its code: the reward of a finished V4VC ad.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    AdColonyV4VCReward() {
    }
}
