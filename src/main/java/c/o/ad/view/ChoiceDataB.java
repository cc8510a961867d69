package c.o.ad.view;

import a.b.ae.AdChoiceInfo;

import ad.core.AdChoiceData;

/**
 * Same field mapping as ChoiceDataA. setChoiceView uses this type, while builder uses ChoiceDataA.
 */
public final class ChoiceDataB implements AdChoiceData {
    public final AdChoiceInfo choiceInfo;

    public ChoiceDataB(AdChoiceInfo choiceInfo) {
        this.choiceInfo = choiceInfo;
    }

    @Override
    public final int getHeight() {
        return choiceInfo.height;
    }

    @Override
    public final String getClickUrl() {
        return choiceInfo.clickUrl;
    }

    @Override
    public final String getImageUrl() {
        return choiceInfo.imageUrl;
    }

    @Override
    public final int getWidth() {
        return choiceInfo.width;
    }
}
