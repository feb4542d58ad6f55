/*
 * Pairs an image with a type string and a list of platform names. The copy constructor wraps the
 * source image in a new Image but keeps the source's platforms list by reference.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IImage;
import com.veltavo.models.interfaces.api.IImageContainer;

import java.util.List;

public class ImageContainer implements IImageContainer {
    private List<String> platforms;

    private Image image;
    @Override
    public IImage getImage() {
        return this.image;
    }
    @Override
    public void setImage(Image image){this.image = image;}

    private String type;
    @Override
    public String getType() { return this.type; }
    @Override
    public void setType(String type){this.type = type;}

    @Override
    public List<String> getPlatforms() {
        return this.platforms;
    }

    protected ImageContainer() {
        super();
    }

    public ImageContainer(IImageContainer pOther) {
        if (null == pOther) { return; }

        // getImage returns IImage, so the private copying overload is chosen. A null image still
        // becomes a new, empty Image.
        setImage(pOther.getImage());
        setPlatforms(pOther.getPlatforms());
        setType(pOther.getType());
    }

    private void setImage(IImage pImage) {
        this.image = new Image(pImage);
    }

    public void setPlatforms(List<String> pPlatforms) {
        this.platforms = pPlatforms;
    }
}
