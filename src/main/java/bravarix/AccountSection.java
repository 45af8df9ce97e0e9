/*
 * Builds the account panel. The user's name, or an unlicensed marker, and the email go into two
 * labeled form rows that a grid builder places. An unlicensed license also adds a register button
 * below the rows. The license is read once per build call, so a later license change shows only in
 * a new build.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/** Account summary panel. */
class AccountSection {
  final LicenseProvider licenseService;
  final ActionSet resources;

  public AccountSection(
      LicenseProvider licenseService,
      ActionSet resources) {
    this.licenseService = licenseService;
    this.resources = resources;
  }

  public final Composite build(Composite parent) {
    Composite composite = PanelFactory.createPanel(parent);
    License license = licenseService.getLicense();
    UserInfo userInfo = license.getUser();

    StringBuilder nameText = new StringBuilder();
    if (license.isLicensed()) {
      nameText.append(userInfo.getName());
    } else {
      nameText.append("<unlicensed>");
    }

    FormRow nameRow = addRow("Name", nameText.toString(), composite);
    // The email comes from the license's user whether or not the license is licensed.
    FormRow emailRow = addRow("Email", userInfo.getEmail(), composite);

    GridLayoutBuilder builder = GridLayoutBuilder.create(composite);
    int defaultSpacing = builder.getSpacing();
    builder.beginRow();
    builder.endRow();
    builder.addField(nameRow, builder.nextColumn(), defaultSpacing);
    builder.nextSection();
    builder.addField(emailRow, builder.nextColumn(), defaultSpacing);
    // The extra group with the register button is added only when there is no license.
    if (!license.isLicensed()) {
      builder.nextGroup();
      builder.addControl(ButtonFactory.create(new RegisterListener(this, "Register"), composite), builder.nextColumn(), 0, 1, 3, false, false, false, true);
    }
    return composite;
  }

  private FormRow addRow(String label, @Nullable String text, Composite parent) {
    FormRow fieldRow = FormRow.create(label, parent);
    fieldRow.setValue(text);
    return fieldRow;
  }
}
