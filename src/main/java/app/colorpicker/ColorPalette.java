/*
 * Shows a grid of colour swatches taken from one of several palettes, lets the user step through
 * the palettes, and reports a tapped colour to a ColorListener before hiding itself. The
 * constructor loads the saved custom palette, selects the first palette and builds the swatch
 * grid. setSize must then run so that it can work out the cell size and create the arrow buttons,
 * and setPosition must come after it, since it lays out against those sizes. Every palette change
 * goes through changePalette and then rebuildSwatches. Palettes past the free index stay locked
 * until the event handler reports an unlock. The last palette can be edited through a picker
 * overlay, and its slots are saved to Preferences when editing ends.
 */
package app.colorpicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.Texts;

import java.util.Arrays;

/**
 * A scene2d Group that holds the background, the swatch table, the name label and the arrows as
 * children and positions them itself.
 */
public class ColorPalette extends Group {
    /**
     * Side of one swatch in pixels, set in setSize. It stays 0 until then, so swatches built in
     * the constructor have no size.
     */
    private int cellSize;
    /**
     * Width of the swatch table: four cells plus 30 pixels. It is computed again, with the same
     * formula, in both setSize and setPosition.
     */
    float paletteWidth;
    /**
     * After the constructor this holds the number of three-swatch rows in the longest palette.
     * With 27 colours it is 9, and setSize divides the available height by it.
     */
    private int maxPaletteSize;
    private Image background;
    private Image prevButton, nextButton;
    Table swatchTable;
    private FitTextLabel nameLabel;
    /**
     * Replaced with a new label on every rebuildSwatches call. Code that reads it always sees the
     * label of the latest build.
     */
    FitTextLabel editLabel;
    /**
     * Colour picker shown beside the palette while the custom palette is being edited. It is
     * shared with every editable swatch.
     */
    ColorPickerTable overlay;
    Image decoration;

    /**
     * A public constant that no code in this class reads.
     */
    public static final Color redColor = new Color(1f,0.1568627450980392f,0.1568627450980392f,1);
    /**
     * Built with float RGBA components. Its entries are also the colour values, so a swatch shows
     * the Color object held here.
     */
    Color[] basicPalette = new Color[]{new Color(1f,0.37254901960784315f,0.23921568627450981f,1)
            ,new Color(0.7058823529411765f,0.35686274509803917f,0.24313725490196078f,1)
            ,new Color(1f,0.1568627450980392f,0.1568627450980392f,1)
            ,new Color(1f,0.9607843137254902f,0.21568627450980393f,1)
            ,new Color(0.9803921568627451f,0.792156862745098f,0.34117647058823531f,1)
            ,new Color(1f,0.9882352941176471f,0.7450980392156863f,1)

            ,new Color(0f,0.6784313725490196f,0.37254901960784314f,1)
            ,new Color(0.3411764705882353f,0.7215686274509804f,0.27450980392156865f,1)
            ,new Color(0.7607843137254902f,0.8862745098039215f,0.32941176470588235f,1)
            ,new Color(0.3843137254901961f,0.8470588235294118f,0.7137254901960784f,1)
            ,new Color(0.1568627450980392f,0.792156862745098f,0.8f,1)
            ,new Color(0.27450980392156865f,0.8509803921568627f,0.9764705882352941f,1)

            , new Color(0.25882352941176473f,0.4470588235294118f,0.84313725490196081f,1)
            ,new Color(0.5019607843137255f,0.34509803921568628f,0.7411764705882353f,1)
            ,new Color(0.5568627450980392f,0.4901960784313725f,0.8980392156862745f,1)
            ,new Color(0.7411764705882353f,0.34901960784313724f,0.8313725490196078f,1)
            ,new Color(0.8666666666666667f,0.627450980392157f,0.9647058823529412f,1)

            , new Color(0.8784313725490196f,0.24313725490196078f,0.611764705882353f,1)
            ,new Color(0.996078431372549f,0.24313725490196078f,0.39215686274509803f,1)
            , new Color(0.7843137254901961f,0.24705882352941178f,0.4117647058823529f,1)
            ,new Color(1f,0.5450980392156862f,0.6352941176470588f,1)

            , new Color(0f,0f,0f,1)
            , new Color(0.5843137254901961f,0.5843137254901961f,0.5843137254901961f,1)
            , new Color(0.8431372549019608f,0.8431372549019608f,0.8431372549019608f,1)
            , new Color(0.996078431372549f,0.9058823529411765f,0.8627450980392157f,1)
            , new Color(0.9647058823529412f,0.5882352941176471f,0.4745098039215686f,1)
            , new Color(1f,1f,1f,1)
    };

    /**
     * Each palette is an array of Color objects. Its length sets how many swatches and rows the
     * grid gets.
     */
    Color[] springPalette = {
            new Color(1f, 0.8196078431372549f, 0.3137254901960784f, 1f)
            , new Color(1.0f, 0.9490196078431372f, 0.0f, 1.0f)
            , new Color(0.996078431372549f, 1f, 0.6588235294117647f, 1f)
            , new Color(0.0f, 0.6823529411764706f, 0.19215686274509805f, 1f)
            , new Color(0.45098039215686275f, 0.9254901960784314f, 0.16470588235294117f, 1.0f)
            , new Color(0.7803921568627451f, 0.9372549019607843f, 0.35294117647058826f, 1.0f)
            , new Color(0f, 0.4117647058823529f, 0.16862745098039217f, 1f)
            , new Color(0.23529411764705882f, 1f, 0.45098039215686275f, 1f)
            , new Color(0.8f, 1f, 0.6823529411764706f, 1f)
            , new Color(0.0f, 0.4745098039215686f, 0.4392156862745098f, 1.0f)
            , new Color(0.0f, 0.7450980392156863f, 0.6823529411764706f, 1.0f)
            , new Color(0.058823529411764705f, 0.9450980392156862f, 0.9333333333333333f, 1f)
            , new Color(0.0f, 0.4117647058823529f, 0.6431372549019608f, 1f)
            , new Color(0.0f, 0.6901960784313725f, 0.8745098039215686f, 1f)
            , new Color(0.4549019607843137f, 0.8313725490196079f, 1.0f, 1.0f)
            , new Color(0.403921568627451f, 0.3333333333333333f, 0.8313725490196079f, 1f)
            , new Color(0.6f, 0.49019607843137253f, 1f, 1f)
            , new Color(0.8313725490196079f, 0.788235294117647f, 1f, 1f)
            , new Color(0.611764705882353f, 0.047058823529411764f, 0.4f, 1f)
            , new Color(0.9019607843137255f, 0.19607843137254902f, 0.6588235294117647f, 1.0f)
            , new Color(1f, 0.5372549019607843f, 0.8392156862745098f, 1f)
            , new Color(0.9294117647058824f, 0.03137254901960784f, 0.4549019607843137f, 1f)
            , new Color(0.9568627450980393f, 0.16862745098039217f, 0.24313725490196078f, 1f)
            , new Color(1f, 0.3411764705882353f, 0.1843137254901961f, 1f)
            , new Color(1f, 1f, 1f, 1f)
    };

    Color[] summerPalette = {new Color(1f, 0.8117647058823529f, 0.25490198f, 1f)
            , new Color(1.0f, 1.0f, 0.4666666666666667f, 1f)
            , new Color(1.0f, 1.0f, 0.6f, 1.0f)
            , new Color(1.0f, 0.6f, 1.0f, 1.0f)
            , new Color(1.0f, 0.8f, 1.0f, 1.0f)
            , new Color(0.8f, 0.8f, 1.0f, 1.0f)
            , new Color(1.0f, 0.18823529411764706f, 0.39215686274509803f, 1f)
            , new Color(1f, 0f, 0.6f, 1f)
            , new Color(1f, 0.6f, 0.4f, 1f)
            , new Color(0.8f, 0.8f, 0f, 1f)
            , new Color(0.8f, 1f, 0.0f, 1.0f)
            , new Color(0.8f, 1f, 0.6f, 1f)
            , new Color(0.023529411764705882f, 0.803921568627451f, 0.023529411764705882f, 1f)
            , new Color(0.2f, 1f, 0.4f, 1f)
            , new Color(0.6f, 1f, 0f, 1f)
            , new Color(0.4f, 0.8f, 1f, 1f)
            , new Color(0.4f, 1f, 1f, 1f)
            , new Color(0.8f, 1f, 1f, 1f)
            , new Color(0.8f, 0f, 1f, 1f)
            , new Color(0f, 0.6f, 1f, 1f)
            , new Color(0.6f, 0.8f, 0.8f, 1f)
            , new Color(0.9568627450980393f, 0.5764705882352941f, 0.803921568627451f, 1f)
            , new Color(0.8352941176470589f, 0f, 0.44313725490196076f, 1f)
            , new Color(1.0f, 0.39215686274509803f, 0.4980392156862745f, 1.0f)
    };

    Color[] autumnPalette = {new Color(0.5882352941176471f, 0.5529411764705883f, 0.0f, 1.0f)
            , new Color(0.45098039215686275f, 0.43137254901960786f, 0.12941176470588237f, 1.0f)
            , new Color(0.8784313725490196f, 0.9058823529411765f, 0.19215686274509805f, 1.0f)
            , new Color(0.9215686274509803f, 0.8745098039215686f, 0.0f, 1.0f)
            , new Color(1.0f, 0.9568627450980393f, 0.0f, 1.0f)
            , new Color(0.9921568627450981f, 0.984313725490196f, 0.7450980392156863f, 1f)
            , new Color(1.0f, 0.8392156862745098f, 0.23137254901960785f, 1.0f)
            , new Color(0.9921568627450981f, 0.7254901960784313f, 0.07450981f, 1.0f)
            , new Color(0.8196078431372549f, 0.5607843137254902f, 0.0f, 1.0f)
            , new Color(0.5372549019607843f, 0.26666666666666666f, 0.11764705882352941f, 1.0f)
            , new Color(0.8509803921568627f, 0.3686274509803922f, 0.09411764705882353f, 1.0f)
            , new Color(1.0f, 0.47843137254901963f, 0.0f, 1.0f)
            , new Color(0.615686274509804f, 0.08627450980392157f, 0.1647058823529412f, 1.0f)
            , new Color(0.807843137254902f, 0.06666666666666667f, 0.06666666666666667f, 1.0f)
            , new Color(1.0f, 0.24313725490196078f, 0.054901960784313725f, 1.0f)
            , new Color(1.0f, 0.0f, 0.0f, 1.0f)
            , new Color(1f, 0.3803f, 0.3803f, 1f)
            , new Color(1f, 0.6588f, 0.6588f, 1f)
            , new Color(0.3058823529411765f, 0.19607843137254902f, 0.15294117647058825f, 1.0f)
            , new Color(0.6745098039215687f, 0.5019607843137255f, 0.396078431f, 1.0f)
            , new Color(0.8392156862745098f, 0.7411764705882353f, 0.6666666666666667f, 1f)
            , new Color(1f, 1f, 1f, 1f)
    };

    Color[] winterPalette = {new Color(0.09803921568627451f, 0.12941176470588237f, 0.3294117647058824f, 1f)
            , new Color(0.10980392156862745f, 0.16078431372549021f, 0.6588235294117647f, 1f)
            , new Color(0.2235294117647059f, 0.49019607843137253f, 0.8588235294117647f, 1f)
            , new Color(0.2235294117647059f, 0.03529411764705882f, 0.5098039215686274f, 1f)
            , new Color(0.49019607843137253f, 0.3647058823529412f, 0.7764705882352941f, 1f)
            , new Color(0.7764705882352941f, 0.7254901960784313f, 0.8941176470588236f, 1f)
            , new Color(0.0f, 0.20392156862745098f, 0.8705882352941177f, 1f)
            , new Color(0.33725490196078434f, 0.47843137254901963f, 0.9921568627450981f, 1f)
            , new Color(0.6705882352941176f, 0.7411764705882353f, 1f, 1f)
            , new Color(0f, 0.5725490196078431f, 0.8392156862745098f, 1f)
            , new Color(0.11764705882352941f, 0.7215686274509804f, 1f, 1f)
            , new Color(0.627451f, 0.88235295f, 1f, 1f)
            , new Color(0.0f, 0.3137254901960784f, 0.4470588235294118f, 1f)
            , new Color(0f, 0.39215686274509803f, 0.7450980392156863f, 1f)
            , new Color(0.6666666666666666f, 0.792156862745098f, 0.9058823529411765f, 1f)
            , new Color(0.011764705882352941f, 0.46666667f, 0.49411765f, 1f)
            , new Color(0.07058823529411765f, 0.68235296f, 0.7450980392156863f, 1f)
            , new Color(0.3137255f, 0.9019608f, 0.8941176470588236f, 1f)
            , new Color(0f, 0.5882353f, 0.38039216f, 1f)
            , new Color(0.4509804f, 0.81960785f, 0.7176471f, 1f)
            , new Color(0.76862746f, 0.99215686f, 0.9254902f, 1f)
            , new Color(0f, 0.8784314f, 0.93333334f, 1f)
            , new Color(0.34509805f, 0.9607843f, 1f, 1f)
            , new Color(0.7529411764705882f, 0.9843137f, 1f, 1f)
            , new Color(1f, 1f, 1f, 1f)
    };

    /**
     * From here on the palettes use libGDX's Color(int) constructor, which reads a packed RGBA8888
     * integer.
     */
    Color[] mudPalette = {new Color(-53688577)
            , new Color(-122698497)
            , new Color(-282364929)
            , new Color(-248306177)
            , new Color(-1358613761)
            , new Color(-1437660161)
            , new Color(-89224961)
            , new Color(-192078337)
            , new Color(-38333697)
            , new Color(-2359041)
            , new Color(-1076416769)
            , new Color(-1882768385)
            , new Color(-858282497)
            , new Color(8738303)
            , new Color(6640127)
            , new Color(1757988863)
            , new Color(58491903)
            , new Color(-1411059457)
            , new Color(2142423807)
            , new Color(23175935)
            , new Color(2099740927)
            , new Color(1432392447)
            , new Color(-1060969217)
            , new Color(-1)
    };

    Color[] duskPalette = {new Color(-251723521)
            , new Color(-35125761)
            , new Color(-5439233)
            , new Color(-7983617)
            , new Color(-28245761)
            , new Color(-31522305)
            , new Color(-351969793)
            , new Color(-318606849)
            , new Color(-15473921)
            , new Color(-754909185)
            , new Color(-1039859969)
            , new Color(-1996358913)
            , new Color(-2091712513)
            , new Color(1466499071)
            , new Color(1486355455)
            , new Color(16772095)
            , new Color(50049791)
            , new Color(670988031)
            , new Color(100478463)
            , new Color(1962869759)
            , new Color(-1409482241)
            , new Color(-875770881)
            , new Color(-2054846977)
            , new Color(168300287)
    };

    Color[] pastelPalette = {new Color(1361527807)
            , new Color(1462326271)
            , new Color(976179967)
            , new Color(1564697855)
            , new Color(-2071879425)
            , new Color(1365337343)
            , new Color(760498687)
            , new Color(1652124415)
            , new Color(-2102961665)
            , new Color(760621311)
            , new Color(1349534207)
            , new Color(-1566155521)
            , new Color(-1466605825)
            , new Color(-2038742529)
            , new Color(-1733984257)
            , new Color(-795458305)
            , new Color(-1603852801)
            , new Color(1917588479)
            , new Color(-951298305)
            , new Color(-1992935169)
            , new Color(1880891903)
            , new Color(-2141825537)
            , new Color(1563111423)
            , new Color(1109666815)
    };

    Color[] auroraPalette = {new Color(-1054209)
            , new Color(-270543873)
            , new Color(-876691201)
            , new Color(-825438465)
            , new Color(-1685550593)
            , new Color(-2107283713)
            , new Color(-943668993)
            , new Color(-1518828289)
            , new Color(-1823642881)
            , new Color(-979314177)
            , new Color(-1806002433)
            , new Color(1593848575)
            , new Color(-1684417281)
            , new Color(1869202175)
            , new Color(1294220799)
            , new Color(-1176967937)
            , new Color(-2066809601)
            , new Color(1468247295)
            , new Color(-1749224449)
            , new Color(1806228223)
            , new Color(38764543)
            , new Color(91463935)
            , new Color(808817407)
            , new Color(792028159)
    };

    Color[] rainbowPalette = {new Color(-1516572161)
            ,new Color(-1767117313)
            ,new Color(-1731922945)
            ,new Color(-1696862465)
            ,new Color(-1662194433)
            ,new Color(-1712395009)
            ,new Color(-1745890561)
            ,new Color(-1442982913)
            ,new Color(-1409502721)
            ,new Color(-1325430785)
            ,new Color(-1141728513)
            ,new Color(-621765377)
            ,new Color(-302008833)
            ,new Color(-218198529)
            ,new Color(-1732353)
            ,new Color(-2058753)
            ,new Color(-53438721)
            ,new Color(-38228481)
            ,new Color(-39402241)
            ,new Color(-224680961)
            ,new Color(-8483585)
            ,new Color(-423560449)
            ,new Color(-1064782081)
            ,new Color(2086115839)
    };

    Color[] africaPalette = {new Color(1365148415)
            ,new Color(1296213247)
            ,new Color(395228671)
            ,new Color(408967423)
            ,new Color(1635111935)
            ,new Color(1992545791)
            ,new Color(850632703)
            ,new Color(-1126308353)
            ,new Color(-1798519297)
            ,new Color(-1109150977)
            ,new Color(-640232961)
            ,new Color(-1075191297)
            ,new Color(-75079425)
            ,new Color(-2108417)
            ,new Color(-53240065)
            ,new Color(-92622337)
            ,new Color(-71315457)
            ,new Color(-21783297)
            ,new Color(-1621917185)
            ,new Color(-813320705)
            ,new Color(-477724417)
            ,new Color(1561806335)
            ,new Color(-1910687233)
            ,new Color(-1119467265)
    };

    Color[] oceanPalette = {new Color(-91383297)
            ,new Color(-178097153)
            ,new Color(-331327745)
            ,new Color(-55014145)
            ,new Color(-74884353)
            ,new Color(-110615809)
            ,new Color(-68849153)
            ,new Color(-71543809)
            ,new Color(-174774273)
            ,new Color(-774025985)
            ,new Color(-724619521)
            ,new Color(-1012324097)
            ,new Color(-1377941505)
            ,new Color(2127047935)
            ,new Color(1572086783)
            ,new Color(1207215615)
            ,new Color(685016063)
            ,new Color(497710079)
            ,new Color(-1577262337)
            ,new Color(1123603711)
            ,new Color(601341695)
            ,new Color(1876093439)
            ,new Color(447071231)
            ,new Color(564322815)
    };

    Color[] scarletPalette = {new Color(-2440193)
            ,new Color(-2719745)
            ,new Color(-83902465)
            ,new Color(-5133313)
            ,new Color(-4038657)
            ,new Color(-151095553)
            ,new Color(-25724417)
            ,new Color(-39896833)
            ,new Color(-713985)
            ,new Color(-44278273)
            ,new Color(-8970497)
            ,new Color(-1769217)
            ,new Color(-16645889)
            ,new Color(-27061249)
            ,new Color(-3079937)
            ,new Color(-1692589825)
            ,new Color(-1556340737)
            ,new Color(-913305089)
            ,new Color(1746344191)
            ,new Color(2066682623)
            ,new Color(-1670966273)
            ,new Color(1241514239)
            ,new Color(1762984959)
            ,new Color(-1957753601)
    };

    Color[] palettePresetExtra = {new Color(-704681473)
            ,new Color(-1375745537)
            ,new Color(-1393033217)
            ,new Color(-1090764033)
            ,new Color(-1946176257)
            ,new Color(-2030633729)
            ,new Color(-2013324545)
            ,new Color(1744819455)
            ,new Color(1843396607)
            ,new Color(1626545151)
            ,new Color(805224959)
            ,new Color(987168255)
            ,new Color(65274111)
            ,new Color(316977151)
            ,new Color(30014975)
            ,new Color(481832191)
            ,new Color(247041023)
            ,new Color(10350847)
            ,new Color(294530303)
            ,new Color(211189759)
            ,new Color(7330559)
            ,new Color(74332671)
            ,new Color(8090879)
            ,new Color(188133119)
    };

    Color[] defaultPalette = new Color[]{new Color(-223215617)
            ,new Color(-1280835585)
            ,new Color(-337254145)
            ,new Color(-209256705)
            ,new Color(-1585577985)
            ,new Color(-1161970945)
            ,new Color(-10355969)
            ,new Color(-1839202561)
            ,new Color(-1600282625)
            ,new Color(-63317249)
            ,new Color(-2025848833)
            ,new Color(-2038069761)
            ,new Color(-67062529)
            ,new Color(-1474297857)
            ,new Color(1616731647)
            ,new Color(-1073706753)
            ,new Color(-2044474369)
            ,new Color(1381257983)
            ,new Color(-1859882753)
            ,new Color(1896585471)
            ,new Color(959986431)
            ,new Color(-2146411009)
            ,new Color(1476427263)
            ,new Color(572465407)
    };

    /**
     * The one palette the user can edit, with 27 slots. loadCustomPalette fills it in the
     * constructor before any grid is built.
     */
    Color[] customPalette = new Color[27];
    /**
     * Highest palette index that is usable without an unlock. Indices 0 to 5 are free. From 6
     * onwards, the grid shows a lock icon and swatch taps open the locked dialog.
     */
    final int freeSlots = 5;
    /**
     * The order here sets what paletteIndex means. It must match paletteNames entry for entry. The
     * custom palette must stay last, because editability is tested with palettes.length - 1.
     */
    Color[][] palettes = new Color[][]{
            basicPalette
            , springPalette
            , summerPalette
            , autumnPalette
            , winterPalette
            , mudPalette
            , duskPalette
            , pastelPalette
            , auroraPalette
            , rainbowPalette
            , africaPalette
            , oceanPalette
            , scarletPalette
            , customPalette
    };

    /**
     * Shown in nameLabel. It is looked up with the same index as palettes.
     */
    String[] paletteNames = {
            "Basic"
            , "Spring"
            , "Summer"
            , "Autumn"
            , "Winter"
            , "Muddy"
            , "Dusk"
            , "Pastels"
            , "Aurora"
            , "Rainbow"
            , "Africa"
            , "Ocean"
            , "Scarlet"
            , "Custom"
    };

    private final int columns = 5;
    /**
     * The label text that marks the "not editing" state. isEditText compares the live label
     * against it.
     */
    final String editText = Texts.get("EDIT");
    private ColorListener colorListener;
    private Preferences prefs;
    boolean editing = false;
    /**
     * Starts at -1 so that the constructor's changePalette(1) lands on index 0.
     */
    int paletteIndex = -1 ;
    /**
     * Points at an entry of palettes rather than holding a copy, so rebuildSwatches can test for
     * the custom palette by reference.
     */
    Color[] currentPalette = null;
    String currentPaletteName = null;

    public ColorPalette() {
        // This must run before the max-size loop below and before any grid is built, so that
        // customPalette holds real colours instead of nulls.
        loadCustomPalette();

        // Finds the tallest palette and turns its length into a row count at three swatches per
        // row. For example, 27 / 3 gives 9.
        maxPaletteSize = 0;
        for (Color[] palette : palettes) {
            maxPaletteSize = Math.max(maxPaletteSize, palette.length);
        }
        maxPaletteSize /=3;

        background = new Image(Assets.getFillIcon());
        background.setScaling(Scaling.stretch);
        addActor(background);

        swatchTable = new Table();
        // Selects Basic. nameLabel does not exist yet, and changePalette's null check covers that.
        changePalette(1);
        // This first build happens before setSize, so cells are zero-sized. It also creates
        // editLabel, which the fling handler below needs through isEditText. Basic has no editable
        // swatches, so the overlay, which is created further down, is not yet needed.
        rebuildSwatches();
        addActor(swatchTable);

        nameLabel = new FitTextLabel(currentPaletteName, Color.DARK_GRAY, ColoringApp.getInstance().fonts.getLabelFont());
        nameLabel.setColor(Color.BLACK);
        addActor(nameLabel);

        // A horizontal fling changes palette, but only while the edit label still reads the edit
        // text, so palettes cannot change mid-edit.
        addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                if (isEditText() && Math.abs(velocityX) > Math.abs(velocityY))
                {
                    // Signum turns the velocity into ±1, and the minus sign makes a rightward
                    // fling (positive x) step back one palette and a leftward fling step forward.
                    changePalette((int)-Math.signum(velocityX));
                    rebuildSwatches();
                }
            }
        });

        // The overlay is created here but is only added as a child when edit mode starts.
        overlay = new ColorPickerTable(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
        overlay.setVisible(false);

        decoration = new Image(Assets.getDecorationIcon());
    }

    /**
     * Moves by dir and wraps at both ends. For example, index 13 plus 1 becomes 0, and 0 minus 1
     * becomes 13. It then refreshes the current palette, its name, and the label once the label
     * exists.
     */
    private void changePalette(int dir) {
        paletteIndex = paletteIndex + dir;

        if (paletteIndex >= palettes.length)
            paletteIndex = 0;
        else if (paletteIndex < 0)
            paletteIndex = palettes.length - 1;

        if (paletteIndex < palettes.length)
        {
            currentPalette = palettes[paletteIndex];
            currentPaletteName = paletteNames[paletteIndex];
            // During the constructor nameLabel is still null. The constructor passes the name in
            // when it builds the label instead.
            if (nameLabel != null)
                nameLabel.setText(currentPaletteName);
        }
    }

    /**
     * Editable swatches are built from the palette slot itself, by id. Fixed ones get the colour
     * directly.
     */
    private Actor createSwatch(final Color color, boolean editable, int id) {
        return editable ? createEditableSwatch(color, id) : createFixedSwatch(color);
    }

    /**
     * Builds the two arrow images once, at the given cell size. Each steps the palette by one and
     * rebuilds the grid.
     */
    private void createArrows(int cellSize) {
        prevButton = new Image(Assets.getArrowsLeftIcon());
        prevButton.getDrawable().setMinWidth(cellSize);
        prevButton.getDrawable().setMinHeight(cellSize);
        prevButton.setSize(cellSize, cellSize);
        prevButton.setScaling(Scaling.stretch);
        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The click is handled only when it arrives as a touch-up event.
                if (event.getType() == InputEvent.Type.touchUp) {
                    changePalette(-1);
                    rebuildSwatches();
                }
            }
        });

        nextButton = new Image(Assets.getArrowsRightIcon());
        nextButton.getDrawable().setMinWidth(cellSize);
        nextButton.getDrawable().setMinHeight(cellSize);
        nextButton.setSize(cellSize, cellSize);
        nextButton.setScaling(Scaling.stretch);
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (event.getType() == InputEvent.Type.touchUp) {
                    changePalette(1);
                    rebuildSwatches();
                }
            }
        });
        // These are added after the swatch table, so they draw over it.
        addActor(nextButton);
        addActor(prevButton);
    }

    private Actor createEditableSwatch(final Color color, int id) {
        // This passes the Color object stored in the palette slot, the shared overlay, the
        // listener and this group to the button. It needs overlay and colorListener to be set
        // before an editable grid is built.
        return new SwatchButton(cellSize, overlay, currentPalette[id], colorListener, this);
    }

    /**
     * Builds a light-gray square 4 pixels larger than the swatch and centres the coloured square
     * on it. With cellSize 55 the backing is 59, the gap is 2, and the swatch sits at (2, 2).
     */
    private Actor createFixedSwatch(final Color color) {
        Group group = new Group();
        Image backing = new Image(Assets.getWhiteTexture());
        backing.setColor(Color.LIGHT_GRAY);
        float backingSize = cellSize+4;
        backing.getDrawable().setMinWidth(backingSize);
        backing.getDrawable().setMinHeight(backingSize);
        backing.setSize(backingSize, backingSize);
        backing.setScaling(Scaling.stretch);
        Image swatch = new Image(Assets.getWhiteTexture());
        swatch.setColor(color);
        swatch.getDrawable().setMinWidth(cellSize);
        swatch.getDrawable().setMinHeight(cellSize);
        swatch.setSize(cellSize, cellSize);
        swatch.setScaling(Scaling.stretch);
        swatch.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (event.getType() == InputEvent.Type.touchUp) {
                    // Palettes past freeSlots can be browsed while locked, but their colours
                    // cannot be picked. Tapping one opens the unlock dialog instead.
                    if (paletteIndex > freeSlots && !ColoringApp.getEventHandler().isUnlocked())
                    {
                        showLockedDialog();
                    }
                    else
                    {
                        // The colour is read back from the tapped image's tint, which was set from
                        // the palette entry above. colorListener must be set by then, because this
                        // dereferences it.
                        colorListener.onColorPicked(event.getTarget().getColor());
                        // This calls the enclosing ColorPalette's setVisible, so the whole palette
                        // hides after a pick.
                        setVisible(false);
                    }

                }
            }
        });
        group.addActor(backing);
        group.addActor(swatch);
        group.setSize(backingSize, backingSize);
        // Puts the coloured square above the backing, so the square, not the backing, is what
        // receives taps.
        swatch.toFront();
        float gap = (backingSize - cellSize)/2;
        swatch.setPosition(gap, gap);
        return group;
    }

    /**
     * Each slot is stored under its index as a string ("0" to "26") in the "CustomPalette1"
     * preferences. A slot that is absent falls back to dark gray.
     */
    private void loadCustomPalette() {
        Arrays.fill(customPalette, Color.DARK_GRAY);
        prefs = Gdx.app.getPreferences("CustomPalette1");
        for (int i=0; i<customPalette.length;i++)
        {
            // Color.toString produces the 8-digit hex form that Color.valueOf parses, so saved
            // values load back unchanged.
            String hex = prefs.getString(Integer.toString(i), Color.DARK_GRAY.toString());
            customPalette[i] = Color.valueOf(hex);
        }
    }

    /**
     * Writes all 27 slots under their index keys and then flushes. Without the flush, changes may
     * not persist. It fetches the preferences itself if loading never ran.
     */
    private void saveCustomPalette() {
        if (prefs == null)
            prefs = Gdx.app.getPreferences("CustomPalette1");

        for (int i=0; i<customPalette.length;i++)
        {
            prefs.putString( Integer.toString(i), customPalette[i].toString());
        }
        prefs.flush();
    }

    /**
     * Calls setSelected on every SwatchButton in the current grid. For any palette other than the
     * custom one it does nothing.
     */
    private void setSwatchesEditable(boolean editable) {
        // only the custom palette (the last one) has editable swatches
        if (paletteIndex == palettes.length - 1)
        {
            Array<Cell> cells = swatchTable.getCells();
            for (int i=0; i < cells.size;i++)
            {
                Cell cell = cells.get(i);
                Actor actor = cell.getActor();

                if (actor instanceof SwatchButton) {
                    ((SwatchButton) actor).setSelected(editable);
                }
            }
        }
    }

    /**
     * Ends custom-palette editing: deselects the swatches, restores the edit text, detaches and
     * hides the overlay, shows the arrows again and saves the palette. It needs setSize to have
     * run, because it uses both arrow buttons.
     */
    public void exitEditMode() {
            setSwatchesEditable(false);

            editLabel.setText(editText);
            overlay.setVisible(false);
            // Clearing the listener means later picker changes no longer reach a swatch.
            overlay.setListener(null);

            prevButton.setVisible(true);
            nextButton.setVisible(true);

            saveCustomPalette();
    }

    /**
     * Returns true when the label shows the edit text, ignoring case, which is the state outside
     * edit mode. While editing, the label reads "FINISH" and this returns false.
     */
    public boolean isEditText() {
        return editLabel.getText().compareToIgnoreCase(editText) == 0;
    }

    /**
     * Returns true while the label shows anything other than the edit text. After rebuildSwatches
     * sets a fresh label, that is not the case.
     */
    public boolean isNotEditing() {
        return !isEditText();
    }

    /**
     * Shows a three-row menu. The first row is a disabled caption, and the other two offer a
     * rating or a purchase to unlock. The palette must be on a stage, because the menu is added
     * through getStage().
     */
    public void showLockedDialog()
    {
        DialogOption lockedIndicator = new DialogOption(Texts.get("COLOR_PALETTE_IS_LOCKED"), Gdx.graphics.getWidth() * 0.90F, Gdx.graphics.getHeight() / 13, true);
        lockedIndicator.disable();
        DialogOption addReview = new DialogOption(Texts.get("POST_REVIEW_TO_UNLOCK"), Gdx.graphics.getWidth() * 0.90F, Gdx.graphics.getHeight() / 13, true);
        DialogOption buyItem = new DialogOption(Texts.get("BUY_FOR_SMALL_FEE"), Gdx.graphics.getWidth() * 0.90F, Gdx.graphics.getHeight() / 13, true);

        OptionMenu optionMenu = new OptionMenu(false,
                new DialogOption[]{lockedIndicator, addReview, buyItem});

        optionMenu.setPosition(optionMenu.getX(), optionMenu.getY());
        optionMenu.setSelectionListener(new OptionMenu.SelectListener()
        {
            @Override
            public void onSelect(int index) {
                // Index 1 is the rating row. After rating, the unlock state is read again and the
                // grid is rebuilt, so an unlock shows at once without a palette change.
                if (index == 1)
                {
                    ColoringApp.getServices().rateApp();
                    ColoringApp.getEventHandler().refresh();
                    saveCustomPalette();
                    rebuildSwatches();
                }
                else if (index == 2)
                {
                    // Index 2 starts a purchase of the custom-palette item. This code does not
                    // rebuild the grid here.
                    ColoringApp.getEventHandler().purchase("coloringforadults.palette.custom1");
                }
            }
        });
        getStage().addActor(optionMenu);
        // Asks for a new frame so the menu appears even when continuous rendering is off.
        Gdx.graphics.requestRendering();
    }

    /**
     * Leaves edit mode on the swatch buttons only. Unlike exitEditMode, it does not touch the
     * label, overlay or arrows, and it does not save.
     */
    public void resetSwatches() {
        setSwatchesEditable(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Resets the batch tint after the children are drawn, so that swatch colours do not tint
        // anything drawn later with the same batch.
        batch.setColor(Color.WHITE);
    }

    /**
     * This needs setSize to have run first, because the arrows and the widths come from it. The
     * background is wider than the table, so backgroundX is negative. For example, a 250 table
     * gives a 257.5 background and a backgroundX of -7.5, and the group is shifted by that amount.
     */
    @Override
    public void setPosition(float x, float y) {
        paletteWidth = cellSize * 4 + 15*2;

        float backgroundX = swatchTable.getWidth() - background.getWidth();
        background.setPosition(backgroundX, 0);

        // The label is 0.9 of paletteWidth wide, so an x of 0.05 × width centres it. With width
        // 250 the label starts at x 12.5, and its y is the height minus one cell minus 27.
        nameLabel.setPosition((paletteWidth - paletteWidth*0.9f) / 2, getHeight() - cellSize - (int)(paletteWidth*0.11f));

        // Arrows sit 4 % of the width in from each side and 14 % of the width up. With width 250
        // and cellSize 55, prev is at x 10 and next at x 185, both at y 35.
        prevButton.setPosition((int)(paletteWidth*0.04f), (int)(paletteWidth*0.14f));
        nextButton.setPosition(paletteWidth - cellSize - (int)(paletteWidth*0.04f), (int)(paletteWidth*0.14f));

        super.setPosition(x - backgroundX, y);
    }

    @Override
    public void setSize(float width, float height) {

        // Divides 65 % of the height across the row count and leaves 10 pixels for padding. For
        // example, a height of 900 with 9 rows gives 900 × 0.65 / 9 - 10 = 55.
        cellSize = (int)(height * 0.65f/ maxPaletteSize - 10);
        paletteWidth = cellSize * 4 + 15*2;

        // Rebuilds so that every swatch picks up the new cellSize. Swatches built earlier keep the
        // size they were created with.
        rebuildSwatches();

        // The arrows are created only once, at the first cell size. A later setSize with a
        // different height does not resize them.
        if (prevButton == null || nextButton == null) {
            createArrows(cellSize);
            prevButton.toFront();
            nextButton.toFront();
        }

        swatchTable.setSize(paletteWidth, height);

        // The background is 3 % wider than the table, and the group takes that width. setPosition
        // then uses the difference.
        float bgWidth = swatchTable.getWidth()*1.03f;
        background.setSize(bgWidth, height);

        nameLabel.setSize(paletteWidth*0.9f, cellSize);
        super.setSize(bgWidth, height);
    }

    /**
     * Must be called before the user taps a swatch. The listener is also passed into editable
     * swatches when the grid is built, so it should be set before the custom palette is first
     * shown.
     */
    void setColorListener(final ColorListener listener) {
        this.colorListener = listener;
    }

    /**
     * Clears the table and fills it again from currentPalette. The rows are an optional lock icon,
     * an optional edit label for the custom palette, then the swatches three per row. The unlock
     * state is read again first, so each build reflects the latest purchase or rating.
     */
    void rebuildSwatches() {
        swatchTable.clear();
        ColoringApp.getEventHandler().refresh();

        if (!ColoringApp.getEventHandler().isUnlocked() && paletteIndex > freeSlots)
        {
            final Image lockedIndicator = new Image(Assets.getLockIcon());
            lockedIndicator.setSize(cellSize, cellSize);
            // The lock icon spans all three columns so that it sits centred above the grid.
            Cell lockedCell = swatchTable.add(lockedIndicator).size(cellSize, cellSize).center().colspan(3);
            lockedCell.row();

            lockedIndicator.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if (event.getType() == InputEvent.Type.touchUp) {
                        showLockedDialog();
                    }
                }
            });
        }

        // A new label is made on every build, so the edit state always starts as "not editing"
        // after a rebuild.
        editLabel = new FitTextLabel(editText, Color.BLACK, ColoringApp.getInstance().fonts.getLabelFont());
        if (currentPalette == customPalette) {
            // The label is half the table wide and a quarter tall. For a width of 250 that is 125
            // by 62.5, and its text is fitted to the same half width.
            editLabel.setSize(paletteWidth / 2, paletteWidth / 4);
            editLabel.fitWidth(paletteWidth / 2);
            // The label is only put in the table when unlocked. Locked users reach the dialog
            // through the lock icon or the swatches instead.
            if (ColoringApp.getEventHandler().isUnlocked())
                swatchTable.add(editLabel).colspan(3).row();
            editLabel.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    // The unlock is checked at tap time, not only at build time, so a lapsed
                    // unlock opens the dialog.
                    if (ColoringApp.getEventHandler().isUnlocked()) {
                        if (isEditText()) {
                            setSwatchesEditable(true);
                            // x is the overlay's width minus the screen width, which is negative
                            // for an overlay narrower than the screen. The overlay is centred
                            // vertically on the screen height.
                            overlay.setPosition(overlay.getWidth() - Gdx.graphics.getWidth(), (Gdx.graphics.getHeight() - overlay.getHeight()) / 2);
                            addActor(overlay);
                            // Changing the label text is what switches isEditText to false and so
                            // blocks flings until exitEditMode restores the text.
                            editLabel.setText("FINISH");

                            prevButton.setVisible(false);
                            nextButton.setVisible(false);
                        } else {
                            exitEditMode();
                        }
                    } else {
                        showLockedDialog();
                    }
                }
            });
        }

        // Only the last palette, the custom one, gets SwatchButtons. The rest get fixed
        // tap-to-pick swatches.
        boolean editable = paletteIndex == palettes.length-1;

        Cell cell = null;
        for (int i = 0; i < currentPalette.length; i++) {
            // Every cell has 5 pixels of padding on each side. That matches the 10 pixels setSize
            // takes off cellSize for each row.
            cell = swatchTable.add(createSwatch(currentPalette[i], editable, i)).pad(5).center();

            // A row ends after every third swatch, at indices 2, 5, 8 and so on, so 27 swatches
            // make 9 rows and 24 make 8.
            if (i % 3 == 2)
                cell.row();
        }

        // Ends the last row even when it is short. It is skipped for an empty palette, where cell
        // stays null.
        if (cell != null)
            cell.row();

        // This only changes anything on the custom palette, where all SwatchButtons are put into
        // the selected state while the app is locked.
        if (!ColoringApp.getEventHandler().isUnlocked())
            setSwatchesEditable(true);

    }

    /**
     * Receives the colour of a tapped fixed swatch, just before the palette hides itself.
     */
    public interface ColorListener {
        void onColorPicked(Color color);
    }
}
