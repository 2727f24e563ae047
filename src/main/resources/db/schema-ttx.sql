-- Tables read by the types helper ttx wrote (screen.Navigation: the menus configured for a layout).

CREATE TABLE IF NOT EXISTS layout_navigation (
  layout VARCHAR(255) NOT NULL,
  position INT NOT NULL,
  label VARCHAR(255) NOT NULL,
  url VARCHAR(1024) NOT NULL,
  access_right INT NOT NULL DEFAULT 0,
  PRIMARY KEY (layout, position)
);
