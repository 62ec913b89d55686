/*
 * Supplies the soundscape catalogue as an Observable by trying a cached JSON string first and
 * falling back to a network download only when the cache gives nothing usable. Both sources are
 * deferred callables, so no disk or network work starts until the stream is subscribed to. The
 * network text is checked by parsing, stored in the settings-backed cache, and then parsed again
 * in the main chain into the model.
 */
package com.tellalio.android.sleeptime.service;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.api.model.SoundscapeMusicData;
import com.tellalio.android.argus.api.model.SoundscapeMusicModel;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

public class SoundscapeDataService {

    public static final String SOUNDSCAPES_ALL_URL = BuildConfig.SOUNDSCAPES_ADDRESS + "soundscapes5.json";

    private final SoundscapesSettings settings = new SoundscapesSettings();

    /**
     * Fetch soundscapes from cache or via network.
     */
    public Observable<SoundscapeMusicModel.Data> getSoundscapes(){
        // concat subscribes to the network source only after the cache source completes, and
        // take(1) ends the stream at the first non-empty string, so a non-empty cache means no
        // download. If the network text is also empty, the stream completes without emitting.
        return Observable.concat( getCachedSoundscapes(), getNetworkSoundscapes() )
                   .filter( s -> !TextUtils.isEmpty( s ) )
                   .take( 1 )
                   .map( this::readObjectFromJson )
                   .filter( m -> m != null )
                   .map( m -> m.getData() );
    }

    /**
     * Builds a new ObjectMapper on each call and rethrows parse failures unchecked, so a bad
     * catalogue reaches subscribers as an error rather than as a value.
     */
    final SoundscapeMusicModel readObjectFromJson(final String json) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue( json, SoundscapeMusicModel.class );
        } catch( IOException e ) {
            e.printStackTrace();
            throw new RuntimeException( e );
        }
    }


    private Observable<String> getCachedSoundscapes(){
        return Observable
                   .fromCallable( () -> {
                       return settings.getCachedSoundscapes();
                   } );
    }

    private void saveSoundscapesToCache( String s ){
        settings.saveCachedSoundscapes( s );
    }

    private Observable<String> getNetworkSoundscapes(){
        return Observable
                   .fromCallable( () -> {
                       StringBuffer sb = new StringBuffer();
                       URL url = new URL(SOUNDSCAPES_ALL_URL);
                       try( BufferedReader br = new BufferedReader( new InputStreamReader( url.openStream() ) ) ) {
                           String input;
                           // readLine drops line terminators, so the lines are joined with no
                           // separator between them.
                           while( (input = br.readLine()) != null ) {
                               sb.append( input );
                           }
                       }
                       String soundscapes = sb.toString();
                       // Only text that reads as the catalogue is cached; each such read overwrites
                       // the cache.
                       readObjectFromJson( soundscapes );
                       saveSoundscapesToCache( soundscapes );
                       return soundscapes;
                   } );
    }


    public static SoundscapeDataService newInstance(){
        return new SoundscapeDataService();
    }
}
