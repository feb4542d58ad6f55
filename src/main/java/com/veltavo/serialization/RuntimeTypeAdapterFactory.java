/*
 * Lets Gson read and write one base type through its registered subtypes, routing each object by a
 * label. When Gson asks for the base type, create turns the two public maps into lookup tables of
 * Gson delegate adapters. Reading parses the whole JSON tree, takes its label and hands the tree
 * to the matching delegate. Writing picks the delegate by the value's exact runtime class and adds
 * the label only if it is missing. The maps must be filled before Gson first requests the base
 * type, because an adapter already created never sees later changes.
 */
package com.veltavo.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a base type polymorphically: the JSON object's "type" field names the subtype
 * (labelToSubtype), and a written object gets the label of its class (subtypeToLabel). The label
 * stays in the object, so a model's own "type" field still reads it. GsonUtility fills the two maps
 * directly; an object whose label is not registered cannot be read.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory
{
    private static final String TYPE_FIELD_NAME = "type";

    private final Class<?> baseType;

    public final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<String, Class<?>>();

    public final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<Class<?>, String>();

    private RuntimeTypeAdapterFactory(Class<?> baseType)
    {
        this.baseType = baseType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType)
    {
        return new RuntimeTypeAdapterFactory<T>(baseType);
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type)
    {
        // Only an exact match on the declared base type is handled; a request for a registered
        // subtype itself gets null here and falls through to Gson's other factories.
        if ( type.getRawType() != baseType )
        {
            return null;
        }

        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<String, TypeAdapter<?>>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<Class<?>, TypeAdapter<?>>();
        for ( Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet() )
        {
            // getDelegateAdapter skips this factory, so each subtype gets the adapter the later
            // factories would give, and a subtype equal to the base type does not loop back here.
            TypeAdapter<?> delegate = gson.getDelegateAdapter( this, TypeToken.get( entry.getValue() ) );
            labelToDelegate.put( entry.getKey(), delegate );
            // The class-keyed table is filled only from labelToSubtype, so a class present only in
            // subtypeToLabel has no delegate and cannot be written.
            subtypeToDelegate.put( entry.getValue(), delegate );
        }

        return new TypeAdapter<R>()
        {
            @Override
            public R read(JsonReader in) throws IOException
            {
                // The whole value is parsed into a tree first because the label must be read
                // before it is known which adapter consumes the object.
                JsonElement jsonElement = Streams.parse( in );
                if ( jsonElement.isJsonNull() )
                {
                    return null;
                }
                JsonElement labelJsonElement = jsonElement.getAsJsonObject().get( TYPE_FIELD_NAME );
                if ( labelJsonElement == null )
                {
                    throw new JsonParseException( "cannot deserialize " + baseType + " because it does not define a field named " + TYPE_FIELD_NAME );
                }
                String label = labelJsonElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get( label );
                if ( delegate == null )
                {
                    throw new JsonParseException( "cannot deserialize " + baseType + " subtype named " + label + "; did you forget to register a subtype?" );
                }
                // The tree still carries "type", so {"type":"a","id":"1"} with "a" registered
                // reaches that subtype's adapter with both fields.
                return delegate.fromJsonTree( jsonElement );
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException
            {
                if ( value == null )
                {
                    out.nullValue();
                    return;
                }
                // The exact runtime class is looked up, so an instance of an unregistered subclass
                // of a registered subtype is rejected.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get( srcType );
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get( srcType );
                if ( delegate == null )
                {
                    throw new JsonParseException( "cannot serialize " + srcType.getName() + "; did you forget to register a subtype?" );
                }
                JsonObject jsonObject = delegate.toJsonTree( value ).getAsJsonObject();
                // A label the delegate already wrote from the model's own field is kept; only a
                // missing one is added from subtypeToLabel.
                if ( !jsonObject.has( TYPE_FIELD_NAME ) )
                {
                    jsonObject.add( TYPE_FIELD_NAME, new JsonPrimitive( label ) );
                }
                Streams.write( jsonObject, out );
            }
        }.nullSafe();
    }
}
