package app.model;

/**
 * Each vendor constant carries a numeric code. The codes skip values such as 4, 12 and 31 and end
 * at 218.
 */
public enum Vendor {
    Veldenia(0),
    Nimbus(1),
    Gewiss(2),
    Elt(3),
    Occhio(5),
    Sattler(6),
    Reggiani(7),
    Viapaq(8),
    Maintronic(9),
    BagElectronics(10),
    Efore(11),
    Lightnet(13),
    Easilite(14),
    FormaLighting(15),
    ESSystem(16),
    Osram(17),
    Scemtec(18),
    ERCO(19),
    Tridonic(20),
    RZB(21),
    Ligman(22),
    Zumtobel(23),
    LEDsGo(24),
    Artled(25),
    Ansell(26),
    RIDI(27),
    Sylvania(28),
    SylvaniaDark(29),
    PRACHT(30),
    OktaLite(32),
    Flos(33),
    Siteco(34),
    Duravit(35),
    Centrsvet(36),
    Schreder(37),
    DesignOffices(38),
    Tobias(39),
    Helvar(40),
    LuceLight(42),
    VeldeniaNew(44),
    Glamox(45),
    Viabizzuno(46),
    Aluz(47),
    VeldeniaVNode(218);

    /**
     * Differs from ordinal() after the first gap: the fifth constant has ordinal 4 but code 5.
     */
    public final int code;
    Vendor(int i) {code = i;}
}
