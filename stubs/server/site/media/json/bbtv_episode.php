{"episodes": [
  {"id": 3, "title": "Harmadik adás", "description": "A legújabb adás: minden ki van kapcsolva, a kép helyén üres kép áll.",
   "public_from_time": "2013-05-17 18:00:00", "share_url": "http://videoapp.example/adas/3",
   "splash": "OFF", "thumb": "On", "pre": "off", "post": "off",
   "mobile_file": "http://videoapp.example/media/video/ep3.mp4"},
  {"id": 2, "title": "Második adás", "description": "Előtte reklám, utána nincs.",
   "public_from_time": "2013-05-10 18:00:00", "share_url": "http://videoapp.example/adas/2",
   "splash": "on", "splash_file": "http://videoapp.example/media/images/ep2_splash.png",
   "thumb": "ON", "thumb_file": "http://videoapp.example/media/images/ep2_thumb.png",
   "pre": "on", "post": "OFF",
   "mobile_file": "http://videoapp.example/media/video/ep2.mp4"},
  {"id": 1, "title": "Első adás", "description": "Előtte és utána is reklám.",
   "public_from_time": "2013-05-03 18:00:00", "share_url": "http://videoapp.example/adas/1",
   "splash": "ON", "splash_file": "http://videoapp.example/media/images/ep1_splash.png",
   "thumb": "on", "thumb_file": "http://videoapp.example/media/images/ep1_thumb.png",
   "pre": "ON", "post": "ON",
   "mobile_file": "http://videoapp.example/media/video/ep1.mp4"}
]}
