package ixtatec.YOGo;

/**
 * Hydration's message dialog: the same dialog as {@link ViewDialog}.
 */
public class ViewDialogHydration extends ViewDialog {
}
