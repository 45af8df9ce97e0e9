package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Kind of GUI element that has a translatable text.
 */
public enum ElementKind {
    button("btn"),
    cardLabel("cdl"),
    checkbox("chk"),
    dialog("dlg"),
    dialogHeadline("hdl"),
    dialogFutherInformation("fur"),
    dialogTitle("tle"),
    dialogInfo("inf"),
    dialogError("err"),
    dialogWarning("wrn"),
    editor("edt"),
    hint("hnt"),
    label("lbl"),
    menu("mnu"),
    menuItem("mni"),
    popup("pop"),
    radioButton("rbt"),
    tab("tab"),
    tableColumn("col"),
    toolBar("tbr"),
    toolBarTip("tbt"),
    window("wnd");

    /**
     * Tag that follows the window part of each key. Changing one changes every key of that kind,
     * so existing mapping files no longer match.
     */
    final String code;

    /**
     * @param code not null
     */
    ElementKind(String code) {
        this.code = code;
    }

    /**
     * @return not null
     */
    @NotNull
    public String getCode() {
        return code;
    }
}
