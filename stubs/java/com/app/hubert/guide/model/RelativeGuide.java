// Stand-in for NewbieGuide (com.app.hubert.guide.model.RelativeGuide): a layout placed beside a highlight. The app
// passes none (null), so this stand-in has nothing to place.
package com.app.hubert.guide.model;

public class RelativeGuide {
}
