/*
 * As an interface, it lets the badge data come from any class that implements these four getters.
 */
package ad.core;

/**
 * What AdChoiceView needs of the AdChoices badge: its size in dp, its image and its click URL.
 */
public interface AdChoiceData {
    int getWidth();

    int getHeight();

    String getImageUrl();

    String getClickUrl();
}
