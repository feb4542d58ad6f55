/*
 * Stores a small reference to a Show or Video saved in My Videos. It copies id, name and self href
 * from the wrapped content model. It records the type value MYVIDEOS_VIDEO or MYVIDEOS_SHOW. The
 * wrapped model sits in a transient field, and the image, network and playability methods delegate
 * to it. They work only on an instance built through the constructor with a non-null model.
 * Equality and hashing depend only on id. The interface methods in the last block return null,
 * false or do nothing.
 */
package com.veltavo.discoverygo.models.myvideos;

import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.models.api.Image;
import com.veltavo.models.api.Link;
import com.veltavo.models.api.NetworkInfo;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IGenre;
import com.veltavo.models.interfaces.api.IImage;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.ILink;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.INetworkInfo;
import com.veltavo.models.interfaces.api.ISubgenre;
import com.veltavo.models.interfaces.api.IUserContent;

import java.util.Collection;
import java.util.List;

/**
 * MyVideosContentItem Class
 * <pre class="prettyprint">{@link Show}</pre>
 * <p>
 * {
 *    "id": "showId",
 *    "name": "name",
 *    "type": "show"
 * }
 *
 * @see com.veltavo.discoverygo.models.api.interfaces.IContentModel Content object: Show or Video
 * @see com.veltavo.discoverygo.models.api.Video Video object
 * @see com.veltavo.discoverygo.models.api.Show Show object
 */
public class MyVideosContentItem implements IContentModel, IMediaContent, IUserContent
{
	/**
	 * Set only by the constructor, and only when it is given a non-null model.
	 */
	private transient IContentModel item;

	/**
	 * Holds a TypeEnum value string; getTypeEnum converts it back with fromValue.
	 */
	private String type;
	private String id;
	private String name;
	private String selfHref;

	@Override
	public String getId()
	{
		return this.id;
	}

	@Override
	public void setId( String id )
	{
		this.id = id;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void setName( String name )
	{
		this.name = name;
	}

	@Override
	public TypeEnum getTypeEnum()
	{
		return TypeEnum.fromValue( this.type );
	}

	/**
	 * Returns the self href whatever rel is asked for.
	 */
	@Override
	public String getLinksHref( RelEnum rel )
	{
		return this.selfHref;
	}

	@Override
	public String getSelfHref()
	{
		return this.selfHref;
	}

	/**
	 * Precondition for this and the next three delegating methods: item must be non-null.
	 */
	@Override
	public String getImageHref( RelEnum rel, int size )
	{
		return this.item.getImageHref( rel, size );
	}

	@Override
	public Network getPrimaryNetwork()
	{
		return this.item.getPrimaryNetwork();
	}

	@Override
	public boolean isPlayable()
	{
		return this.item.isPlayable();
	}

	@Override
	public List<Network> getContentNetworks()
	{
		return this.item.getContentNetworks();
	}

	public IContentModel getItem()
	{
		return this.item;
	}

	public MyVideosContentItem( IContentModel im )
	{
		// The type is chosen before the null check. A null model, or one that is neither this
		// package's Video nor Show, leaves type null, so getTypeEnum passes null to fromValue.
		if ( im instanceof Video )
			this.type = TypeEnum.MYVIDEOS_VIDEO.getValue();
		else if ( im instanceof Show )
			this.type = TypeEnum.MYVIDEOS_SHOW.getValue();

		if ( im != null )
		{
			this.item = im;
			this.id = im.getId();
			this.name = im.getName();
			this.selfHref = im.getSelfHref();
		}
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		else if ( obj instanceof MyVideosContentItem == false )
		{
			return false;
		}

		// Items count as equal when their ids match, whatever their type or name; this side's id
		// must be non-null.
		MyVideosContentItem item = (MyVideosContentItem)obj;

		return getId().equals( item.getId() );
	}

	@Override
	public int hashCode()
	{
		// Mixes the id hash twice from seed 17 with factor 23. Because it depends only on id, it
		// stays consistent with equals.
		int result = 17;
		result = 23 * result + getId().hashCode();
		result = 23 * result + getId().hashCode();
		return result;
	}

    //=============================================================================================
    // unused interface methods
    //=============================================================================================

    @Override
    public String getSlug() { return null; }

    @Override
    public boolean isAuthenticated() { return false; }

    @Override
    public List<? extends INetworkInfo> getNetworks() { return null; }

    @Override
    public void setNetworks( List<NetworkInfo> list ) {}

    @Override
    public String getSocialUrl() { return null; }

    @Override
    public void setSlug( String s ) {}

    @Override
    public String getType() { return null; }

    @Override
    public void setTypeEnum( TypeEnum typeEnum ) {}

    @Override
    public void setType( String s ) {}

    @Override
    public IImage getImage() { return null; }

    @Override
    public void setImage( Image i ) {}

    @Override
    public Collection<? extends ILink> getLinks() { return null; }

    @Override
    public void setLinks( List<Link> list ) {}

    @Override
    public List<? extends IGenre> getGenres() { return null; }

    @Override
    public List<? extends ISubgenre> getSubgenres() { return null; }

    @Override
    public List<? extends IImageContainer> getAlternateImages() { return null; }
}
