package com.frank.ffmpeg.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The saved-audio list's records, kept through LitePal (SQLite): save, find, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class AudioEntityVoTest {

    @Test
    public void recordsAreSavedFoundUpdatedAndDeleted() {
        AudioEntityVo first = record("a.mp3");
        AudioEntityVo second = record("b.mp3");
        second.setFileSize(5_000_000_000L);
        second.setPlaying(true);
        first.save();
        second.save();
        assertNotEquals(first.getId(), second.getId());

        List<AudioEntityVo> all = LitePal.findAll(AudioEntityVo.class);
        assertEquals(2, all.size());
        AudioEntityVo found = all.get(1);
        assertEquals(second.getId(), found.getId());
        assertEquals("b.mp3", found.getName());
        assertEquals("/x/b.mp3", found.getFilePath());
        assertEquals(5_000_000_000L, found.getFileSize());
        assertEquals(3, found.getDuration());
        assertFalse(found.isPlaying());

        found.setName("c.mp3");
        found.update(found.getId());
        all.get(0).delete();
        all = LitePal.findAll(AudioEntityVo.class);
        assertEquals(1, all.size());
        assertEquals("c.mp3", all.get(0).getName());
    }

    private static AudioEntityVo record(String name) {
        AudioEntityVo vo = new AudioEntityVo();
        vo.setName(name);
        vo.setFilePath("/x/" + name);
        vo.setDuration(3);
        return vo;
    }
}
