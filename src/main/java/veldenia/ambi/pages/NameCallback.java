/*
 * Feeds a string result into the network's addUnitFromCode. Action 0 passes true as the third
 * argument and any other action passes false; the other arguments are null.
 */
package veldenia.ambi.pages;



import model.Network2;
public final class NameCallback implements StringListener {
    public final int action;
    public final Network2 network;

    public NameCallback(Network2 network2, int i) {
        this.action = i;
        this.network = network2;
    }


    @Override // veldenia.ambi.pages.StringListener
    public final void onResult(String str) {
        Network2 network2 = this.network;
        switch (this.action) {
            case 0:
                network2.addUnitFromCode(str, null, true, null);
                return;
            default:
                network2.addUnitFromCode(str, null, false, null);
                return;
        }
    }
}
