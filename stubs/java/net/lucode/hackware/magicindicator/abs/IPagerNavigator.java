// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.abs.IPagerNavigator): what MagicIndicator shows and
// passes the page changes to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    /** Called when it has been added to its MagicIndicator. */
    void onAttachToMagicIndicator();

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
