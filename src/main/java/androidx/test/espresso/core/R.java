package androidx.test.espresso.core;

public final class R {
  private R() {
  }

  public static final class style {
    public static final int WhiteBackgroundDialogTheme = 2131821293;

    public static final int WhiteBackgroundTheme = 2131821294;

    private style() {
    }
  }
}
