/*
 * Builds a screen that shows one category's pictures as a two-column scrolling grid of thumbnail
 * buttons under a header bar that holds the category name and a home button. The constructor loads
 * the category atlas and shared textures, builds the scroll pane (which also lays out the
 * pictures), then stacks the header, back button and title label on the stage. A picture click
 * opens the picture, shows a purchase dialog, or logs that purchasing is unavailable. Opening
 * first fetches the picture. It then either switches to the coloring screen or, when the picture
 * has a cim file, shows an options dialog. Hiding the screen disposes its stage, batch, atlas and
 * buttons.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.DistanceFieldFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.ScreenRefs;
import app.core2.Texts;
import app.bridge.Analytics;
import app.bridge.ActionCallback;
import app.colorpicker.DialogOption;
import app.colorpicker.LoadingOverlay;
import app.colorpicker.MenuDialog;
import app.colorpicker.OptionMenu;
import app.colorpicker.FitTextLabel;
import app.painting.CategoryPicture;
import app.painting.ChildCullingScrollPane;
import app.painting.LazyPictureButton;

import com.talrarel.coloringforadults.screens.GalleryScreen;
import com.talrarel.coloringforadults.screens.MainScreen;

import com.galratec.framework.coloring.dynamicCategories.Category;

public class CategoryScreen extends ScreenAdapter {
   final Stage stage;
   /**
    * Number of pictures, counted from the start of the atlas, that are free without a purchase;
    * indices 0 to 3 pass the test in layoutPictures.
    */
   final int freeItemLimit = 4;
   private SpriteBatch batch;
   Texture tableTexture;
   Texture upPatchTexture;
   Texture downPatchTexture;
   Texture knobTexture;
   Texture bannerTexture;

   TextureAtlas atlas;

   NinePatch upPatch;
   NinePatch downPatch;

   Table table;
   ImageButton backButton;
   ChildCullingScrollPane scrollPane;

   TextureRegion bannerRegion;
   float rowHeight;
   Image scrollKnobImage;

   /**
    * Collects every button made by createPictureButton so removeButtonIcons and disposeResources
    * can reach them later.
    */
   Array pictureButtons = new Array();

   boolean purchased = true;

   private Category category;

   String categoryName;
   private Preferences preferences;

   /**
    * The order of steps matters here. loadKnobTexture must run before buildScrollPane, because the
    * scroll style reads scrollKnobImage, and both nine-patches must exist before it because button
    * styles use them. rowHeight must be set before addBackButton, which sizes the button from it.
    */
   public CategoryScreen(Category category) {
      this.category = category;

      categoryName = category.getName();
      // Read once here and used to mark pictures free at layout time; handleClick queries it again
      // on each click.
      purchased = ColoringApp.getEventHandler().isPurchased(categoryName);
      atlas = new TextureAtlas(category.getAtlasFile());

      preferences = Gdx.app.getPreferences(categoryName);

      tableTexture = Assets.getWallpaperTexture();

      upPatchTexture = Assets.getFrameTexture();
      downPatchTexture = Assets.getFramePressedTexture();

      loadKnobTexture();
      bannerTexture = Assets.getBarTexture();
      stage = new Stage(new ScreenViewport());
      batch = new SpriteBatch();

      upPatch = new NinePatch(createUpPatch());
      downPatch = new NinePatch(createDownPatch());

      fontShader = DistanceFieldFont.createDistanceFieldShader();

      bannerRegion = new TextureRegion(bannerTexture);
      buildScrollPane();

      // Integer division happens before the float assignment, so the result is truncated, e.g. a
      // height of 1000 gives 83 rather than 83.33.
      rowHeight = Gdx.graphics.getHeight() / 12;

      addBackButton();

      setupInput();


      // The bar is flipped vertically with scale -1 about an origin at half its height, so it is
      // mirrored but stays inside the same top-row bounds.
      Image header = new Image(bannerTexture);
      header.setBounds(0, Gdx.graphics.getHeight() - rowHeight, Gdx.graphics.getWidth(), rowHeight);
      header.setOriginY(rowHeight / 2);
      header.setScaleY(-1);
      stage.addActor(header);

      // Add back button on top of the header

      stage.addActor(backButton);

      BitmapFont font = ColoringApp.getInstance().fonts.getFont();
      GlyphLayout gl = new GlyphLayout();


      // Measured at scale 1 so the ratio below maps the text height straight to a scale.
      font.getData().setScale(1.0F);
      gl.setText(font, categoryName);
      // The scale equals 82% of rowHeight over 90% of the text height, e.g. rowHeight 100 and
      // height 200 give 82/180 = 0.456.
      float targetScale = computeScale(gl.height * 0.9f, (rowHeight) * 0.82f);
      font.getData().setScale(targetScale);

      // The Color constructor reads this int as a packed RGBA8888 value.
      Color c = new Color(0x63cedb99);

      FitTextLabel categoryLabel = new FitTextLabel(categoryName, c, font);
      categoryLabel.setBounds(0, Gdx.graphics.getHeight() - rowHeight, Gdx.graphics.getWidth(), rowHeight);
      stage.addActor(categoryLabel);


      // Make sure back button is above the label (in z-order)
      backButton.toFront();

   }

   private ShaderProgram fontShader;

   /**
    * Sizes every button from the first region's aspect ratio. Each button is screen width / 2.2
    * wide, and the leftover width split in three becomes the left spacing: on a 1080-wide screen a
    * button is about 490.9, leaving 98.2, so each gap is about 32.7. An empty atlas adds nothing.
    */
   private void layoutPictures() {

      Array pictureRegions = atlas.getRegions();
      float buttonWidth = Gdx.graphics.getWidth() / 2.2F;
      float buttonHeight;

      if (pictureRegions.size > 0) {
         TextureRegion region = (TextureRegion) pictureRegions.get(0);
         buttonHeight = region.getRegionHeight() * buttonWidth / region.getRegionWidth();
         float remainingHorizontalSpace = Gdx.graphics.getWidth() - (2 * buttonWidth);
         float horizontalSpaceBetweenButton = remainingHorizontalSpace / 3;

         for (int i = 0; i < pictureRegions.size; i++) {
            final TextureAtlas.AtlasRegion pictureRegion = (TextureAtlas.AtlasRegion) pictureRegions.get(i);
            // Only the first pictures are free unless the category is purchased
            boolean free = purchased || (i < freeItemLimit);
            LazyPictureButton lazyPictureButton = createPictureButton(pictureRegion, pictureRegion.name, buttonWidth, buttonHeight, free);

            Cell cell = table.add(lazyPictureButton).height(buttonHeight).width(buttonWidth).spaceLeft(horizontalSpaceBetweenButton);
            // (i + 1) % 2 is zero for i = 1, 3, 5..., so each row ends after a pair of buttons and
            // is followed by a spacer row one twelfth of a button high.
            if (i != 0 && (i + 1) % 2 == 0) {
               cell.row();
               table.add().height((buttonHeight) / 12).center().row();
            }
         }
      }


   }

   /**
    * The button is scaled to 80% of rowHeight while keeping its aspect ratio. Its bottom edge sits
    * 90% of a row below the screen top, leaving a 10% margin above and below. For example,
    * rowHeight 100 on a 1000-high screen places it from 910 to 990.
    */
   private void addBackButton() {
      final Image backUp = new Image(Assets.getHomeRegion(false));
      final Image backDown = new Image(Assets.getHomeRegion(true));

      backButton = new ImageButton(backUp.getDrawable(), backDown.getDrawable());
      float backWidth = resizeButton(rowHeight * 0.80f, backButton);

      float bannerTop = Gdx.graphics.getHeight() - (rowHeight * 0.90f);


      backButton.setPosition(backWidth / 2, bannerTop);

      stage.addActor(backButton);

      backButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent e, float x, float y) {
            // Only touch-up events trigger the switch back to the main screen.
            if (e.getType() == InputEvent.Type.touchUp) {
               ColoringApp.switchScreen(new MainScreen());
            }
         }
      });

   }

   /**
    * A ratio that is zero, negative or NaN (0/0 compares false) falls back to a scale of 1.
    */
   private float computeScale(float textHeight, float targetHeight) {
      float scale = targetHeight / textHeight;

      if (scale > 0) {
         return scale;
      } else {
         return 1;
      }
   }

   /**
    * Drops a one-pixel border on every side of the frame texture, then keeps 3-pixel corners
    * unstretched when the patch is scaled.
    */
   private NinePatch createUpPatch() {
      int width = upPatchTexture.getWidth() - 2;
      int height = upPatchTexture.getHeight() - 2;

      TextureRegion upRegion = new TextureRegion(upPatchTexture, 1, 1, width, height);
      return new NinePatch(upRegion, 3, 3, 3, 3);
   }

   private NinePatch createDownPatch() {
      int width = downPatchTexture.getWidth() - 2;
      int height = downPatchTexture.getHeight() - 2;

      TextureRegion downRegion = new TextureRegion(downPatchTexture, 1, 1, width, height);
      return new NinePatch(downRegion, 3, 3, 3, 3);
   }

   /**
    * Sets the thumbnail's minimum size so the image is laid out at buttonHeight with its own
    * aspect ratio. A region of 300x600 at height 400 gives width 200.
    */
   private ImageButton.ImageButtonStyle createButtonStyle(TextureRegion pictureNail, float buttonHeight) {
      TextureRegionDrawable regionDrawable = new TextureRegionDrawable(pictureNail);

      ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
      imageButtonStyle.imageUp = regionDrawable;
      // The width keeps the region's aspect ratio at the given height.
      float buttonWidth = pictureNail.getRegionWidth() * buttonHeight / pictureNail.getRegionHeight();
      imageButtonStyle.imageUp.setMinHeight(buttonHeight);
      imageButtonStyle.imageUp.setMinWidth(buttonWidth);
      // Up and down share one image, so only the frame patch changes when the button is pressed.
      imageButtonStyle.imageDown = imageButtonStyle.imageUp;
      imageButtonStyle.down = new NinePatchDrawable(downPatch);
      imageButtonStyle.up = new NinePatchDrawable(upPatch);

      return imageButtonStyle;
   }

   private void loadKnobTexture() {
      knobTexture = Assets.getScrollKnobTexture();
      scrollKnobImage = new Image(knobTexture);
   }

   private LazyPictureButton createPictureButton(
      final TextureAtlas.AtlasRegion atlasRegion, String name, final float buttonWidth, final float buttonHeight, final boolean free) {

      TextureRegion pictureNail = new TextureRegion(atlasRegion);

      final CategoryPicture categoryPicture = new CategoryPicture(category, name);

      ImageButton.ImageButtonStyle style = createButtonStyle(pictureNail, buttonHeight);
      // The button's flag is true when the picture is free or already has a cim file. The listener
      // receives only the free flag and checks the rest at click time.
      LazyPictureButton pictureButton = new LazyPictureButton(style, categoryPicture.getPngFile(),  free || categoryPicture.hasCimFile());
      pictureButton.setColor(Color.WHITE);
      pictureButton.setSize(buttonWidth, buttonHeight);
      pictureButtons.add(pictureButton);

      pictureButton.addListener(new PictureClickListener(this, free, categoryPicture));

      return pictureButton;
   }

   class PictureClickListener extends ClickListener {
      final CategoryScreen categoryScreen;
      final boolean free;
      final CategoryPicture picture;

      PictureClickListener(CategoryScreen categoryScreen, boolean free, CategoryPicture picture) {
         this.categoryScreen = categoryScreen;
         this.free = free;
         this.picture = picture;
      }

      @Override
      public void clicked(final InputEvent event, final float x, final float y) {
         if (event.getType() == InputEvent.Type.touchUp) {
            handleClick();
         }
      }

      /**
       * Access is granted if the picture is free, has a cim file, the category is bought (queried
       * again now, so a purchase made after layout counts), or the services report full access.
       */
      private void handleClick() {
         if (free || picture.hasCimFile()
            || ColoringApp.getEventHandler().isPurchased(categoryScreen.categoryName)
            || ColoringApp.getServices().hasFullAccess()) {
            // Ignores clicks while a screen switch is in progress, so repeated taps don't start
            // several fetches.
            if (!ColoringApp.isScreenSwitching()) {
               // The overlay stays until the fetch ends. It is removed on failure or in
               // showPictureDialog; on the direct-open path the screen switch replaces it.
               final LoadingOverlay overlay = new LoadingOverlay(false);
               categoryScreen.stage.addActor(overlay);
               overlay.toFront();

               picture.fetch(new InternetCheckCallback(this, overlay));

            }
         } else if (ColoringApp.getServices().isPurchaseAvailable()) {
            PurchaseDialog purchaseDialog = new PurchaseDialog();
            categoryScreen.stage.addActor(purchaseDialog);
            purchaseDialog.toFront();
         } else {
            ScreenRefs.services.log("No access to purchase manager");
         }
      }

      class InternetCheckCallback implements ActionCallback {
         final PictureClickListener listener;

         final LoadingOverlay overlay;

         InternetCheckCallback(PictureClickListener listener, LoadingOverlay overlay) {
            this.listener = listener;

            this.overlay = overlay;
         }

         @Override
         public void onSuccess() {
            // A picture with a cim file gets the open/duplicate/new dialog; otherwise it opens
            // straight in the coloring screen.
            if (listener.picture.hasCimFile()) {
               listener.categoryScreen.showPictureDialog(listener.picture, overlay);
            } else {
               ColoringApp.switchScreen(new ColoringScreen(listener.picture));
            }
         }

         @Override
         public void onFailure() {
            overlay.remove();
            ColoringApp.getServices().showMessage(Texts.get("NO_INTERNET"));

         }

      }

   }

   private void buildScrollPane() {

      table = new Table();
      // Leading spacer row one twelfth of the screen high, so the first pictures start below the
      // header bar.
      table.add().height(Gdx.graphics.getHeight() / 12).center().row();
      layoutPictures();

      ScrollPane.ScrollPaneStyle pane = new ScrollPane.ScrollPaneStyle();
      pane.vScrollKnob = scrollKnobImage.getDrawable();

      scrollPane = new ChildCullingScrollPane(table, pane);
      scrollPane.setFadeScrollBars(false);
      scrollPane.setScrollbarsOnTop(false);
      // Only vertical scrolling is enabled, and the bar sits on the right outside the content
      // rather than over it.
      scrollPane.setScrollBarPositions(false, true);
      scrollPane.setScrollingDisabled(true, false);
      scrollPane.setFillParent(true);

      Table rootTable = new Table();
      rootTable.setFillParent(true);

      rootTable.add(scrollPane).fill().expand();

      // The wallpaper is set on the root table so it stays fixed behind the scrolling content.
      rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(tableTexture)));

      stage.addActor(rootTable);
   }

   /**
    * Scales the button to the given height while keeping its width-to-height ratio. A 200x100
    * button asked for height 80 becomes 160x80, and 160 is returned.
    */
   private float resizeButton(float imageHeight, ImageButton button) {
      float width = button.getWidth() * imageHeight / button.getHeight();
      button.setSize(width, imageHeight);
      return width;
   }

   InputMultiplexer inputMultiplexer;

   private void setupInput() {
      Gdx.input.setCatchBackKey(true);
      inputMultiplexer = new InputMultiplexer();

      // The stage is added first, so UI actors see each event before the back-key handler.
      inputMultiplexer.addProcessor(stage);

      inputMultiplexer.addProcessor(new InputAdapter() {
         @Override
         public boolean keyDown(int keycode) {
            // Returning true consumes the back key; other keys return false and go unhandled.
            if (keycode == Input.Keys.BACK) {
               ColoringApp.switchScreen(new MainScreen());
               return true;
            }

            return false;
         }
      });

      Gdx.input.setInputProcessor(inputMultiplexer);
   }

   @Override
   public void hide() {
      super.hide();
      // Resources are released as soon as the screen is hidden, not only on dispose.
      disposeResources();
   }

   @Override
   public void render(float delta) {

      stage.act();
      stage.draw();
   }

   void removeButtonIcons() {
      for (int i = 0; i < pictureButtons.size; i++) {
         LazyPictureButton button = (LazyPictureButton) pictureButtons.get(i);
         button.removeIcons();
      }
   }

   public void disposeResources() {
      stage.dispose();
      batch.dispose();

      atlas.dispose();
      if (pictureButtons != null) {
         for (int i = 0; i < pictureButtons.size; i++) {
            LazyPictureButton button = (LazyPictureButton) pictureButtons.get(i);
            button.dispose();
         }
         // The list is cleared after disposal so no disposed button is reached again through it.
         pictureButtons.clear();
      }
   }

   public void refreshAfterResume() {

      removeButtonIcons();
      // Asks for a frame so the icon change shows even when rendering is not continuous.
      Gdx.graphics.requestRendering();
   }

   @Override
   public void show() {
      super.show();
      // Set again here as well as in setupInput, so the back key is captured whenever the screen
      // is shown.
      Gdx.input.setCatchBackKey(true);
      ColoringApp.getServices().onScreenShown();

      Analytics.logMessage("Category ~ " + categoryName);
   }

   void showPictureDialog(final CategoryPicture categoryPicture, LoadingOverlay overlay) {
      // The loading overlay is removed before the dialog appears so it does not cover the options.
      overlay.remove();

      float width = Gdx.graphics.getWidth();
            int dialogWidth = (int)(width * 0.95f);

      // Each option is 95% of the screen width and one thirteenth of its height, using integer
      // division.
      int dialogHeight = Gdx.graphics.getHeight() / 13;

      final DialogOption openOption = new DialogOption(
         Texts
            .get("CHOOSE_PICTURE_DIALOG_OPEN"),
         dialogWidth, dialogHeight, false);

      final DialogOption duplicateOption = new DialogOption(
         Texts.get("CHOOSE_PICTURE_DIALOG_DUPLICATE"),
         dialogWidth, dialogHeight, false);

      final DialogOption startNewOption = new DialogOption(
         Texts.get("CHOOSE_PICTURE_DIALOG_START_NEW"),
         dialogWidth, dialogHeight, false);

      DialogOption showDuplicates = new DialogOption(
         Texts.get("CHOOSE_PICTURE_DIALOG_SHOW_DUPLICATES"),
         dialogWidth, dialogHeight, false);

      final DialogOption cancelOption = new DialogOption(Texts
         .get("CHOOSE_PICTURE_DIALOG_CANCEL"), dialogWidth, dialogHeight,
         false);

      // The array order fixes the indices used in onSelect: 0 open, 1 duplicate, 2 start new, 3
      // show duplicates, 4 cancel.
      DialogOption[] optionArray = new DialogOption[]{openOption,
         duplicateOption, startNewOption, showDuplicates, cancelOption};

      final OptionMenu menu = new OptionMenu(true, optionArray);

      MenuDialog menuDialog = new MenuDialog(menu);
      menuDialog.show(stage);

      menu.setSelectionListener(new OptionMenu.SelectListener() {
         @Override
         public void onSelect(int index) {
            switch (index) {
               case 0:
                  ColoringApp.switchScreen(new ColoringScreen(categoryPicture));
                  menu.remove();
                  break;
               case 1:
                  // Calls saveWithTimestamp on the picture before opening it in the coloring
                  // screen.
                  categoryPicture.saveWithTimestamp();
                  ColoringApp.switchScreen(new ColoringScreen(categoryPicture));
                  menu.remove();
                  break;
               case 2:
                  // Calls renameWithTimestamp on the picture before opening it in the coloring
                  // screen.
                  categoryPicture.renameWithTimestamp();
                  ColoringApp.switchScreen(new ColoringScreen(categoryPicture));
                  menu.remove();
                  break;
               case 3:
                  // Opens the gallery filtered by this picture's name within the current category.
                  ColoringApp.switchScreen(new GalleryScreen(categoryPicture.getName(), categoryName));
                  menu.remove();
                  break;
               // Cancel and any unexpected index only close the menu.
               default:
                  menu.remove();
                  break;
            }
         }
      });

   }

}
