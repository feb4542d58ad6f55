/*
 * Genre model that extends Content with alternate images, a logo, a main image and a social URL.
 * The copy constructor turns any interface implementations of these parts into new ImageContainer,
 * Logo and Image objects of this package.
 */
package com.veltavo.models.api;

import com.annimon.stream.Stream;
import com.veltavo.models.interfaces.api.IGenre;
import com.veltavo.models.interfaces.api.IImage;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.ILogo;
import com.veltavo.models.interfaces.api.ISubgenre;

import java.util.ArrayList;
import java.util.List;

public class Genre extends Content implements IGenre, ISubgenre {
    protected Genre() {
        super();
    }

    private List<? extends ImageContainer> alternateImages;
    @Override
    public List<? extends IImageContainer> getAlternateImages() {
        return this.alternateImages;
    }

    private Logo logo;
    @Override
    public ILogo getLogo() {
        return this.logo;
    }

    private String socialUrl;
    @Override
    public String getSocialUrl() {
        return this.socialUrl;
    }

    private Image image;
    @Override
    public IImage getImage() {
        return this.image;
    }

    /**
     * This overload takes the concrete Image and stores the given object; the IImage overload
     * below makes a copy.
     */
    @Override
    public void setImage(Image pImage) {
        this.image = pImage;
    }

    public Genre(IGenre pOther) {
        super(pOther);
        if (null == pOther) { return; }

        setAlternateImages(pOther.getAlternateImages());
        // pOther.getImage() returns IImage, so this calls the copying overload rather than the one
        // that stores the reference.
        setImage(pOther.getImage());
        setLogo(pOther.getLogo());
        setSocialUrl(pOther.getSocialUrl());
    }

    /**
     * Null or empty input becomes an empty list, never null.
     */
    public void setAlternateImages(List<? extends IImageContainer> pAlternateImages) {
        List<ImageContainer> alternateImages = new ArrayList<ImageContainer>();

        if (null != pAlternateImages && !pAlternateImages.isEmpty()) {
            Stream.of(pAlternateImages).forEach(pImageContainer -> alternateImages.add(new ImageContainer(pImageContainer)));
        }

        this.alternateImages = alternateImages;
    }

    public void setLogo(ILogo pLogo) {
        // Always wraps the source in a new Logo. A null source gives a Logo with null URLs, so
        // getLogo does not return null after this call.
        this.logo = new Logo(pLogo);
    }

    public void setImage(IImage pImage) {
        // A null source still gives a new Image, with an empty links list and null URLs.
        this.image = new Image(pImage);
    }

    public void setSocialUrl(String pSocialUrl) {
        this.socialUrl = pSocialUrl;
    }
}
