/*
 * Adapts AdChoiceInfo to AdChoiceData, each getter returning the matching public field of the
 * wrapped object.
 */
package c.o.ad.view;

import a.b.ae.AdChoiceInfo;

import ad.core.AdChoiceData;

/**
 * Exposes the AdChoiceInfo fields as AdChoiceData. The fields are read on every call, not copied
 * at construction.
 */
public final class ChoiceInfoData implements AdChoiceData {
    public final AdChoiceInfo choiceInfo;

    /**
     * Any AdChoiceInfo is accepted here, null included; with null, every getter throws
     * NullPointerException.
     */
    public ChoiceInfoData(AdChoiceInfo choiceInfo) {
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
