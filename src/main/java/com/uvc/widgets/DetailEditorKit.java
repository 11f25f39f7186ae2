package com.uvc.widgets;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Styled kit for the read-only task summary (text with tab stops and embedded components), with
 * a left margin and optional line wrapping.
 */
public class DetailEditorKit extends StyledEditorKit {

    private final int leftMargin;
    private final boolean wrapLines;
    private final ViewFactory factory;

    public DetailEditorKit(int leftMargin, boolean wrapLines) {
        this.leftMargin = leftMargin;
        this.wrapLines = wrapLines;
        final ViewFactory styled = super.getViewFactory();
        this.factory = new ViewFactory() {
            public View create(Element element) {
                if (AbstractDocument.ParagraphElementName.equals(element.getName())) {
                    return new DetailParagraphView(element);
                }
                return styled.create(element);
            }
        };
    }

    @Override
    public ViewFactory getViewFactory() {
        return factory;
    }

    private final class DetailParagraphView extends ParagraphView {
        DetailParagraphView(Element element) {
            super(element);
        }

        @Override
        protected void setPropertiesFromAttributes() {
            super.setPropertiesFromAttributes();
            setInsets(getTopInset(), (short) (getLeftInset() + leftMargin), getBottomInset(), getRightInset());
        }

        @Override
        public void layout(int width, int height) {
            super.layout(wrapLines ? width : Short.MAX_VALUE, height);
        }

        @Override
        public float getMinimumSpan(int axis) {
            return wrapLines ? super.getMinimumSpan(axis) : super.getPreferredSpan(axis);
        }
    }
}
