/*
 * Empty subclass that inherits the progress behaviour and no-op click handling unchanged.
 */
package cn.com.tordavia.joyenglish.ui.fragment.pk;

public class PkLoseFragment extends AbstractPkResultFragment {

}
