/*
 * Reads custom-field templates and values from XML and edits them on a tab. The static helpers
 * parse XML into a DOM, giving null when it is absent or invalid, and copy element text into
 * CustomField objects by name. An instance's load rebuilds a grid of label and text-field pairs
 * and keeps three parallel lists of names, editors and loaded text. getValues writes the non-empty
 * editors back as values XML, and isChanged compares the editors with the loaded text; both see
 * empty lists until load has run.
 */
package common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Custom fields. Template XML: {@code <fields><field name="N" label="L"/>...</fields>}; values XML:
 * {@code <values><N>value</N>...</values>}. An instance edits the fields on a tab of the task dialog.
 */
public class CustomFieldUtils {

    private final JTabbedPane tabs;
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final JScrollPane scroll = new JScrollPane(panel);
    /**
     * names, editors and loaded hold one entry per template field at the same index; load clears
     * and refills all three together.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<JTextField> editors = new ArrayList<JTextField>();
    private final List<String> loaded = new ArrayList<String>();

    public CustomFieldUtils(JTabbedPane tabs) {
        this.tabs = tabs;
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        scroll.setBorder(null);
    }

    /** One field per template entry; empty for a null or unreadable template. */
    public static List<CustomField> parseTemplate(String templateXml) {
        List<CustomField> fields = new ArrayList<CustomField>();
        Document doc = parseValues(templateXml);
        if (doc != null) {
            NodeList list = doc.getElementsByTagName("field");
            for (int i = 0; i < list.getLength(); i++) {
                fields.add(new CustomField(((Element) list.item(i)).getAttribute("name")));
            }
        }
        return fields;
    }

    /** DOM of xml; null for null or unparsable input. */
    public static Document parseValues(String xml) {
        // Blank text is treated like null, so the parser is never asked to read an empty document.
        if (xml == null || xml.trim().length() == 0) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Any parse or configuration failure yields null, which the callers treat as no
            // template or no values.
            return null;
        }
    }

    /** Sets each field's value from the element of its name; fields with none keep theirs. */
    public static void applyValues(List<CustomField> fields, Document values) {
        for (CustomField field : fields) {
            String value = valueOf(values, field.name);
            if (value != null) {
                field.setValue(value);
            }
        }
    }

    private static String valueOf(Document values, String name) {
        if (values == null || name == null || name.length() == 0) {
            return null;
        }
        // Only direct children of the root are searched, and the first matching element wins, e.g.
        // <values><a>1</a><a>2</a></values> gives "1" for a.
        for (Node n = values.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    /** Rebuilds the tab with one editor per template field, filled from valuesXml. */
    public void load(String templateXml, String valuesXml) {
        names.clear();
        editors.clear();
        loaded.clear();
        // Everything from the previous load is dropped first, so a reload does not append to the
        // old rows.
        panel.removeAll();
        Document values = parseValues(valuesXml);
        Document template = parseValues(templateXml);
        NodeList fields = template == null ? null : template.getElementsByTagName("field");
        int count = fields == null ? 0 : fields.getLength();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 6);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < count; i++) {
            Element field = (Element) fields.item(i);
            String name = field.getAttribute("name");
            String value = valueOf(values, name);
            // A field with no value element starts empty; 25 is the preferred width in columns.
            JTextField editor = new JTextField(value == null ? "" : value, 25);
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            // the label, else the name
            JLabel label = new JLabel(field.getAttribute("label").length() > 0 ? field.getAttribute("label") : name);
            label.setLabelFor(editor);
            panel.add(label, c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(editor, c);
            names.add(name);
            editors.add(editor);
            loaded.add(editor.getText());
        }
        // An empty label in the row after the last field takes all the spare vertical space, which
        // keeps the fields at the top of the tab.
        c.gridy = count;
        c.weighty = 1;
        panel.add(new JLabel(), c);
        // The tab is added only on the first load; later loads reuse it.
        if (tabs.indexOfComponent(scroll) < 0) {
            tabs.addTab("Custom Fields", scroll);
        }
        panel.revalidate();
    }

    /** The editors' values as values XML. */
    public String getValues() {
        StringBuilder sb = new StringBuilder("<values>");
        for (int i = 0; i < names.size(); i++) {
            String text = editors.get(i).getText();
            // Empty editors are left out, so on reading back those fields get no value.
            if (text.length() == 0) {
                continue;
            }
            // The text is escaped so that & < > in a value do not break the XML, e.g. "a<b"
            // becomes a&lt;b.
            sb.append('<').append(names.get(i)).append('>').append(escape(text))
                    .append("</").append(names.get(i)).append('>');
        }
        return sb.append("</values>").toString();
    }

    private static String escape(String text) {
        // & must be replaced first, or the & of the &lt; and &gt; produced later would be escaped
        // a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** True when an editor differs from what load put in. */
    public boolean isChanged() {
        for (int i = 0; i < editors.size(); i++) {
            // loaded holds each editor's text as load set it, so typing and then restoring the
            // same text counts as unchanged.
            if (!editors.get(i).getText().equals(loaded.get(i))) {
                return true;
            }
        }
        return false;
    }
}
