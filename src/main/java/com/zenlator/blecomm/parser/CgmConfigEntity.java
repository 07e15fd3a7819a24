/*
 * Takes the forty float parameters of a device configuration, one per setter.
 * CgmParser.getDeviceConfig reads the payload four bytes at a time and calls these setters in the
 * order declared here, so that order mirrors the payload layout.
 */
package com.zenlator.blecomm.parser;

/**
 * Filled by CgmParser.getDeviceConfig, one setter a parameter, in the order of the payload.
 */
public interface CgmConfigEntity {

    /**
     * Receives the first float of the payload, bytes 0 to 3.
     */
    void setEt(float et);

    void setCf(float cf);

    void setOfs(float ofs);

    void setCf1(float cf1);

    void setCf2(float cf2);

    void setCf3(float cf3);

    void setCf4(float cf4);

    void setCf5(float cf5);

    void setCfh2(float cfh2);

    void setCfh3(float cfh3);

    void setCfh4(float cfh4);

    void setOfs1(float ofs1);

    void setOfs2(float ofs2);

    void setOfs3(float ofs3);

    void setOfs4(float ofs4);

    void setOfs5(float ofs5);

    void setOfsh2(float ofsh2);

    void setOfsh3(float ofsh3);

    void setOfsh4(float ofsh4);

    void setIb(float ib);

    void setIrd(float ird);

    void setInl1(float inl1);

    void setInl0(float inl0);

    void setCfls(float cfls);

    void setCfus(float cfus);

    void setSfl(float sfl);

    void setSfu(float sfu);

    void setRl(float rl);

    void setRu(float ru);

    void setRns(float rns);

    void setRr(float rr);

    void setRrf(float rrf);

    void setRrcsh(float rrcsh);

    void setRrcph(float rrcph);

    void setRrsc(float rrsc);

    void setIl(float il);

    void setIu(float iu);

    void setIr(float ir);

    void setIrf(float irf);

    /**
     * Receives the last float, the fortieth, which starts at byte 156.
     */
    void setIrsc(float irsc);

}
