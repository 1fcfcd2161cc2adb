// Stand-in for the MaterialShowcaseView library's ShowcaseConfig: settings shared by the items of a
// MaterialShowcaseSequence; only the delay before each item is kept.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
